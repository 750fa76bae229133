/*
 * Base class for persisted records. Each record holds its row id, the id of the row that owns it,
 * and a context used to reach the shared DbHelper for saving and deleting. Identity is the row id
 * alone, so two unsaved models of the same class compare equal.
 */
package org.dralara.homebuddy.db;

import android.content.Context;

import org.dralara.homebuddy.HomeBuddy;

public abstract class Model<T>
{
    private Context context;
    
    private Integer parent_id;
    
    protected Integer _id;
    
    public Model(Context context)
    {
        this.context = context;
    }
    
    public final Integer get_ID()
    {
        return this._id;
    }
    
    /**
     * DbHelper calls this with the owner's id before it saves a child.
     */
    protected void setParentId(Integer parent_id)
    {
        this.parent_id = parent_id;
    }
    
    public Long save()
    {
        // Saves this model recursively, including its references and collections.
        return save(true);
    }
    
    public Long save(boolean recursive)
    {
        // Returns the saved row's id.
        return HomeBuddy.getDbHelper(context).saveModel(this, recursive);
    }
    
    public void delete()
    {
        HomeBuddy.getDbHelper(context).deleteModel(this);
    }
    
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses only _id, matching equals; an unsaved model hashes to 31 * 1 + 0 = 31.
        result = prime * result + ((_id == null) ? 0 : _id.hashCode());
        return result;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Exact class comparison, so a subclass instance with the same id is not equal.
        if (getClass() != obj.getClass())
        {
            return false;
        }
        
        Model<?> other = (Model<?>) obj;
        
        if (_id == null)
        {
            if (other._id != null)
            {
                return false;
            }
        }
        else if (!_id.equals(other._id))
        {
            return false;
        }
        
        return true;
    }
}

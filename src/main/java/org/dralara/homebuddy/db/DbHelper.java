/*
 * Reflection-based SQLite layer that maps each model class to a table named by its simple class
 * name, with _id and parent_id columns plus one column per plain field. FieldCache sorts a class's
 * fields into three groups used by every operation: plain fields become columns, reference fields
 * hold one child model, and collection fields hold many. Saving writes the plain fields and then,
 * if recursive, saves the children with parent_id set to the owner's id. Loading rebuilds models
 * row by row and then fetches their references and collections by parent_id. Deleting removes
 * children before their owner. Insert helpers are cached per table name for the life of this
 * helper.
 */
package org.dralara.homebuddy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dralara.homebuddy.HomeBuddy;

public final class DbHelper extends SQLiteOpenHelper
{
    /**
     * Passed to each model's constructor when rows are rebuilt.
     */
    private Context context;
    
    /**
     * Classes whose tables onCreate creates, one table per class.
     */
    private Class<Model<?>>[] modelClasses;
    
    /**
     * One InsertHelper per table name, created on the first insert and reused afterwards.
     */
    private Map<String, DatabaseUtils.InsertHelper> insertHelpers = new HashMap<String, DatabaseUtils.InsertHelper>();
    
    public DbHelper(Context context, Class<Model<?>>[] modelClasses, String name, int version)
    {
        super(context, name, null, version);
        
        this.context = context;
        this.modelClasses = modelClasses;
    }
    
    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        // Creates one table per model class; SQLiteOpenHelper calls onCreate only when the
        // database is first created, so no check for an existing table is needed.
        for (Class<Model<?>> c : modelClasses)
        {
            FieldCache fieldCache = FieldCache.of(c);
            
            Map<String, Type> columns = new HashMap<String, Type>();
            Map<String, List<NullHandling>> nullHandling = new HashMap<String, List<NullHandling>>();
            for (Field f : fieldCache.getPlainFields())
            {
                // _id and parent_id are skipped here because the statement below always declares
                // them first.
                if ("_id".equals(f.getName()) || "parent_id".equals(f.getName()))
                {
                    continue;
                }
                
                String columnName = columnName(f);
                // Keyed by column name, so two fields mapping to the same name produce one column,
                // and the type put last wins.
                columns.put(columnName, f.getType());
                
                Column columnAnno = f.getAnnotation(Column.class);
                // Fields without @Column get plain nullable columns.
                if (columnAnno == null)
                {
                    continue;
                }
                
                List<NullHandling> list = nullHandling.get(columnName);
                if (list == null)
                {
                    list = new ArrayList<NullHandling>();
                    nullHandling.put(columnName, list);
                }
                
                // Only notNull adds an option; an empty list means the column stays nullable.
                if (columnAnno.notNull())
                {
                    list.add(NullHandling.NOT_NULL);
                }
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("_id integer primary key autoincrement");
            sb.append(", parent_id integer");
            // HashMap iteration order decides the table's column order, but inserts and updates
            // look columns up by name and selects list them explicitly.
            for (Map.Entry<String, Type> column : columns.entrySet())
            {
                Type columnType = column.getValue();
                String sqlType;
                
                // Integer and Boolean map to integer, Long to real, and any other type to text.
                // Booleans are bound as the strings true or false, which an integer column keeps
                // as text, and are read back with Boolean.valueOf.
                if (columnType.equals(Integer.class) || columnType.equals(Boolean.class))
                {
                    sqlType = "integer";
                }
                else if (columnType.equals(Long.class))
                {
                    sqlType = "real";
                }
                else
                {
                    sqlType = "text";
                }
                
                sb.append(", " + column.getKey() + " " + sqlType);
                List<NullHandling> nullHandlingOptions = nullHandling.get(column.getKey());
                if ((nullHandlingOptions != null) && nullHandlingOptions.contains(NullHandling.NOT_NULL))
                {
                    sb.append(" not null");
                }
            }
            
            // For a model class Room with a notNull String field label this gives create table
            // Room (_id integer primary key autoincrement, parent_id integer, label text not
            // null).
            String createTable = "create table " + c.getSimpleName() + " (" + sb.toString() + ")";
            Log.d(HomeBuddy.TAG, createTable);
            db.execSQL(createTable);
        }
    }
    
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Applies each version step after oldVersion up to newVersion in order. Only step 35
        // changes the schema, so any upgrade that crosses it adds Scene.notificationOnly exactly
        // once; for example, 33 to 36 visits 34, 35 and 36.
        for (int i = oldVersion+1; i <= newVersion; i++)
        {
            if (i == 35)
            {
                db.execSQL("alter table Scene add column notificationOnly integer");
            }
        }
    }
    
    @SuppressWarnings("unchecked")
    public final void deleteModel(Model<?> model)
    {
        // Children are deleted before the model itself: each non-null reference and every element
        // of each non-null collection is deleted recursively, then this row is deleted by _id.
        FieldCache fieldCache = FieldCache.of(model.getClass());
        
        try
        {
            for (Field referenceField : fieldCache.getReferenceFields())
            {
                Model<?> childModel = ((Model<?>) referenceField.get(model));
                if (childModel != null)
                {
                    deleteModel(childModel);
                }
            }
            
            for (Field collectionField : fieldCache.getCollectionFields())
            {
                collectionField.setAccessible(true);
                
                Collection<Model<?>> collectionValue = (Collection<Model<?>>) collectionField.get(model);
                if (collectionValue == null)
                {
                    continue;
                }
                
                for (Model<?> childModel : collectionValue)
                {
                    deleteModel(childModel);
                }
            }
            
            Log.d(HomeBuddy.TAG, "deleting " + model.getClass().getName() + ": " + model._id);
            
            // A model that was never saved has no row, so only its children's rows are removed.
            if (model._id != null)
            {
                getWritableDatabase().delete(model.getClass().getSimpleName(), "_id=?", new String[]
                {
                        model._id.toString()
                });
            }
            else
            {
                Log.d(HomeBuddy.TAG, "id is null! skipping...");
            }
        }
        catch (IllegalAccessException ex)
        {
            // Reflection failures become unchecked; rows already deleted before the failure stay
            // deleted.
            throw new RuntimeException("Failed to delete.", ex);
        }
    }
    
    public final Long saveModel(Model<?> model, boolean recursive)
    {
        // Inserts when _id is null and otherwise updates by _id. Either way, if recursive, the
        // children are then saved with this model's id as their parent_id, and the id is returned
        // as a Long.
        FieldCache fieldCache = FieldCache.of(model.getClass());
        
        try
        {
            if (model._id == null)
            {
                // create itself
                //
                String tableName = model.getClass().getSimpleName();
                // Helpers are keyed by simple class name, which is also the table name.
                DatabaseUtils.InsertHelper helper = insertHelpers.get(tableName);
                if (helper == null)
                {
                    helper = new DatabaseUtils.InsertHelper(getWritableDatabase(), tableName);
                    insertHelpers.put(tableName, helper);
                }
                
                // prepareForInsert clears the values bound for this helper's previous insert, so
                // fields skipped below are inserted as NULL.
                helper.prepareForInsert();
                
                for (Field field : fieldCache.getPlainFields())
                {
                    field.setAccessible(true);
                    
                    String columnName = columnName(field);
                    // _id is left out so SQLite assigns it through autoincrement; parent_id, when
                    // set, is bound like any other column.
                    if ("_id".equals(columnName))
                    {
                        continue;
                    }
                    
                    Object fieldValue = field.get(model);
                    if (fieldValue == null)
                    {
                        continue;
                    }
                    
                    // Every value is bound as its String.valueOf text, for example Integer 5 as 5
                    // and Boolean true as true, and SQLite's column affinity converts it.
                    helper.bind(helper.getColumnIndex(columnName), String.valueOf(fieldValue));
                }
                
                // execute returns the new row id, or -1 on error, and it is narrowed to Integer
                // through its string form; for example, 12L becomes 12.
                model._id = Integer.parseInt("" + helper.execute());
            }
            else
            {
                // update itself
                //
                ContentValues values = new ContentValues();
                for (Field field : fieldCache.getPlainFields())
                {
                    field.setAccessible(true);
                    
                    String columnName = columnName(field);
                    if ("_id".equals(columnName))
                    {
                        continue;
                    }
                    
                    Object fieldValue = field.get(model);
                    // On update a null field is written as NULL, whereas on insert it is simply
                    // left unbound.
                    values.put(columnName, (fieldValue != null) ? String.valueOf(fieldValue) : null);
                }
                
                Log.d(HomeBuddy.TAG, "updating " + model.getClass().getSimpleName() + ": " + values);
                getWritableDatabase().update(model.getClass().getSimpleName(), values, "_id=" + model._id, null);
            }
            
            // Children are saved only after this row exists, so model._id is already set when it
            // is copied into them.
            if (recursive)
            {
                // save single references
                //
                for (Field referenceField : fieldCache.getReferenceFields())
                {
                    // Each non-null reference gets this model's id as its parent_id and is saved
                    // with save(), which is recursive, so a whole subtree is written depth first.
                    referenceField.setAccessible(true);
                    
                    Model<?> reference = (Model<?>) referenceField.get(model);
                    if (reference == null)
                    {
                        continue;
                    }
                    
                    // set parent_id
                    //
                    reference.setParentId(model._id);
                    
                    // save the model
                    //
                    reference.save();
                }
                
                // save collections
                //
                for (Field collectionField : fieldCache.getCollectionFields())
                {
                    collectionField.setAccessible(true);
                    
                    Collection<?> collectionValue = (Collection<?>) collectionField.get(model);
                    if (collectionValue == null)
                    {
                        continue;
                    }
                    
                    // for each, update some stuff and save
                    //
                    for (Iterator<?> it = collectionValue.iterator(); it.hasNext();)
                    {
                        // Elements must be models; any other element makes the cast throw, and the
                        // whole save fails.
                        Model<?> childModel = (Model<?>) it.next();
                        
                        childModel.setParentId(model._id);
                        // a child that got no row is dropped from the in-memory collection
                        if (childModel.save() == null)
                        {
                            it.remove();
                        }
                    }
                }
            }
            
            // Long.valueOf widens the int id; for example, row 12 returns 12L.
            return Long.valueOf(model._id);
        }
        catch (Exception ex)
        {
            // Any reflection or SQL failure is wrapped as unchecked, and rows written before it
            // are not rolled back.
            throw new RuntimeException("Failed to save.", ex);
        }
    }
    
    public final <T> List<T> loadAll(Class<T> clazz)
    {
        // With both id and parentId null there is no where clause, so every row of the table is
        // loaded.
        return queryModels(clazz, null, null);
    }
    
    public final <T> T loadById(Class<T> clazz, Integer id)
    {
        List<T> results = queryModels(clazz, id, null);
        // Returns null when no row has that id.
        return (results.size() > 0) ? results.get(0) : null;
    }
    
    public final <T> List<T> loadByParentId(Class<T> clazz, Integer parentId)
    {
        // Loads every row whose parent_id equals parentId, which is how owned children are found.
        return queryModels(clazz, null, parentId);
    }
    
    /**
     * @param id the id of the model to load, or null to load all of that type.
     * @param parentId the parent id of the models to load, used when id is null.
     */
    private <T> List<T> queryModels(Class<T> clazz, Integer id, Integer parentId)
    {
        // build up the select statement:
        // SELECT all columns, prefixed by table name
        //
        String sql = buildSelect(clazz, null, null, null, (id != null) ? new StringBuilder(clazz.getSimpleName() + "._id = ?") : ((parentId != null) ? new StringBuilder(clazz.getSimpleName() + ".parent_id = ?") : null));
        
        // Called with no filter names, buildSelect lists only this class's plain columns, each
        // prefixed with the table name, followed by from and the optional where; for example,
        // select Scene.x, Scene.y from Scene where Scene._id = ? for columns x and y.
        Log.d(HomeBuddy.TAG, sql);

        // execute the generated query
        //
        String[] params = (id != null || parentId != null) ? new String[] { String.valueOf((id != null) ? id : parentId) } : null;
        // One parameter, id when given and otherwise parentId, binds the single ?; when both are
        // null there is no where clause and no parameter. The log prints the array reference, not
        // its contents.
        Log.d(HomeBuddy.TAG, sql + "(params: " + params + ")");
        
        Cursor cursor = getReadableDatabase().rawQuery(sql, params);

        // remove the leading 'select ' and trailing ' from...' from the sql to create
        // the column list
        //
        String theColumns = sql.substring(7, sql.indexOf(" from "));
        // Skipping the 7 characters of the select keyword and its space leaves the comma-separated
        // list, which splits into table-qualified names such as Scene.x in select order.
        String[] columns = theColumns.split(", ");
        
        ArrayList<T> result = new ArrayList<T>();
        FieldCache fieldCache = FieldCache.of(clazz);
        
        try
        {
            while (cursor.moveToNext())
            {
                Map<String, Object> values = new HashMap<String, Object>(columns.length);
                
                // build up a map of column name and value
                //
                for (int i = 0; i < columns.length; i++)
                {
                    // A field of any type other than Integer, Long, String or Boolean leaves the
                    // value null, so populate skips it.
                    Object value = null;
                    // Cursor column i is matched to plain field i, which relies on buildSelect
                    // having listed the columns in the same getPlainFields order.
                    Field thisField = fieldCache.getPlainFields().get(i);
                    
                    // A null column stays null, as getInt and getLong would give 0.
                    if (Integer.class.equals(thisField.getType()))
                    {
                        value = cursor.isNull(i) ? null : cursor.getInt(i);
                    }
                    else if (Long.class.equals(thisField.getType()))
                    {
                        value = cursor.isNull(i) ? null : cursor.getLong(i);
                    }
                    else if (String.class.equals(thisField.getType()))
                    {
                        value = cursor.getString(i);
                    }
                    else if (Boolean.class.equals(thisField.getType()))
                    {
                        // Boolean columns are read as text, so the stored string true gives true,
                        // and anything else, including NULL, gives false.
                        value = Boolean.valueOf(cursor.getString(i));
                    }
                    
                    // put into the map using the named column as key
                    // columns are in the format modelName.columnName
                    //
                    values.put(columns[i], value);
                }
                
                // populate the new model
                //
                populate(clazz, values, result);
            }
        }
        catch (Exception ex)
        {
            // Reflection errors from populate are wrapped here, and the finally still closes the
            // cursor.
            throw new RuntimeException("Unable to load " + clazz.getName(), ex);
        }
        finally
        {
            // done with the cursor
            //
            cursor.close();
        }
        
        return result;
    }
    
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private <T> void populate(Class<?> clazz, Map<String, Object> values, Collection<T> models) throws IllegalAccessException, InstantiationException,
            NoSuchFieldException, NoSuchMethodException, InvocationTargetException
    {
        // create a new empty model
        //
        Model<T> model = (Model<T>) clazz.getConstructor(Context.class).newInstance(context);
        
        // load id and put into model
        //
        Field idField = Model.class.getDeclaredField("_id");
        // The id is looked up under its table-qualified key, for example Scene._id, as built in
        // queryModels.
        Integer id = (Integer) values.get(clazz.getSimpleName() + "." + idField.getName());
        idField.setAccessible(true);
        idField.set(model, id);
        
        // reuse an equal model that was already loaded
        //
        List<T> tmpList = new ArrayList<T>(models);
        // equals compares class and _id, so a model already in the list with the same id is reused
        // and filled instead of the new instance.
        int indexOf = tmpList.indexOf(model);
        if (indexOf != -1)
        {
            model = (Model<T>) tmpList.get(indexOf);
        }
        
        FieldCache fieldCache = FieldCache.of(clazz);
        
        // load all non-compound fields
        //
        for (Field field : fieldCache.getPlainFields())
        {
            Object value = values.get(clazz.getSimpleName() + "." + columnName(field));
            // Null values are skipped, so such fields keep whatever the constructor or an earlier
            // row set.
            if (value == null)
            {
                continue;
            }
            
            field.setAccessible(true);
            // cast only checks the type; a value whose type differs from the field's throws
            // ClassCastException.
            field.set(model, field.getType().cast(value));
        }
        
        // The model is added before its children load; those loads run nested queries while the
        // outer cursor is still open.
        models.add((T) model);
        
        // load single reference fields
        //
        for (Field referenceField : fieldCache.getReferenceFields())
        {
            referenceField.setAccessible(true);
            
            // A reference is filled with the first row of its class whose parent_id equals this
            // model's id; if there is none, the field keeps its current value.
            List<?> result = queryModels(referenceField.getType(), null, id);
            if (result.isEmpty())
            {
                continue;
            }
            
            referenceField.set(model, result.get(0));
        }
        
        // load collection fields
        //
        for (Field collectionField : fieldCache.getCollectionFields())
        {
            collectionField.setAccessible(true);

            // Collections already set, for example by the constructor, are left as they are; only
            // null fields get a value.
            Collection<?> collection = (Collection<?>) collectionField.get(model);
            if (collection == null)
            {
                if (Set.class.isAssignableFrom(collectionField.getType()))
                {
                    // A null Set field gets a LazyCollection built from this helper, the field and
                    // the owner's id.
                    collection = new LazyCollection(this, collectionField, id);
                }
                else if (List.class.isAssignableFrom(collectionField.getType()))
                {
                    throw new RuntimeException("implement me!");
                }
                
                collectionField.set(model, collection);
            }
        }
    }
    
    public final <T> Set<T> findWhere(Class<T> clazz, String where, String... params)
    {
        // Selects only the _id values that match the caller's where clause and ? parameters, then
        // loads each full model with loadById, which is one extra query per row.
        Cursor cursor = getReadableDatabase().query(clazz.getSimpleName(), new String[]
        {
            "_id"
        }, where, params, null, null, null);
        
        // A HashSet relies on Model equality, which is by _id, so each id appears at most once.
        Set<T> result = new HashSet<T>(cursor.getCount());
        
        if (cursor.moveToFirst())
        {
            while (!cursor.isAfterLast())
            {
                Integer objectId = cursor.getInt(0);
                result.add(loadById(clazz, objectId));
                
                cursor.moveToNext();
            }
        }
        
        // make sure to close the cursor
        //
        cursor.close();
        
        return result;
    }
    
    private static String columnName(Field f)
    {
        Column annotation = f.getAnnotation(Column.class);
        // The annotation's name wins unless it is empty; for example, @Column(name = "label") on a
        // field title gives label, while a bare @Column or no annotation gives title.
        return ((annotation == null) || annotation.name().equals("")) ? f.getName() : annotation.name();
    }
    
    private static String buildSelect(Class<?> clazz, StringBuilder selectColumns, Class<?> parentClass, StringBuilder fromTables, StringBuilder where, String... filter)
    {
        // Appends this class's table-qualified plain columns to selectColumns and its table to
        // fromTables. Each name in filter that is a parameterized field, such as a Set of child
        // models, adds a join on parent_id and a recursive call that shares the same builders.
        // Only the outermost call appends the from list and the where clause.
        if (selectColumns == null)
        {
            selectColumns = new StringBuilder("select ");
        }
        if (fromTables == null)
        {
            fromTables = new StringBuilder(" from " + clazz.getSimpleName());
        }
        else
        {
            fromTables.append(", " + clazz.getSimpleName());
        }
        
        FieldCache fieldCache = FieldCache.of(clazz);
        
        for (Field columnField : fieldCache.getPlainFields())
        {
            // At the top level the first column gets no comma and sets parentClass to clazz; in
            // child calls parentClass is already set, so every child column is preceded by a
            // comma.
            if (parentClass == null)
            {
                parentClass = clazz;
            }
            else
            {
                selectColumns.append(", ");
            }
            selectColumns.append(clazz.getSimpleName() + "." + columnName(columnField));
        }
        
        try
        {
            for (String refName : filter)
            {
                // Filter names must be fields declared on clazz itself; an inherited or missing
                // name throws as a RuntimeException.
                Field refField = clazz.getDeclaredField(refName);
                
                if (refField.getGenericType() instanceof ParameterizedType)
                {
                    // The first type argument, for example Device from Set<Device>, names the
                    // child table.
                    Class<?> childClass = (Class<?>) ((ParameterizedType) refField.getGenericType()).getActualTypeArguments()[0];
                    
                    // Join conditions are chained with and; for example, a Set<Device> field on
                    // Room adds Room._id=Device.parent_id.
                    if (where == null)
                    {
                        where = new StringBuilder();
                    }
                    else
                    {
                        where.append(" and");
                    }
                    where.append(" " + clazz.getSimpleName() + "._id=" + childClass.getSimpleName() + ".parent_id");
                    
                    // The child call passes no filter names, so joins reach only one level deep.
                    buildSelect(childClass, selectColumns, parentClass, fromTables, where, new String[0]);
                }
            }
        }
        catch (NoSuchFieldException e)
        {
            throw new RuntimeException("Unable to find field", e);
        }
        
        // Only the outermost class matches parentClass, so the from list and where clause are
        // appended exactly once, after every column.
        if (clazz == parentClass)
        {
            selectColumns.append(fromTables);
            
            if (where != null)
            {
                selectColumns.append(" where ").append(where);
            }
        }
        
        return selectColumns.toString();
    }
    
    protected static boolean isSkipped(Field field)
    {
        // True for transient or static fields and false for all others, including private and
        // final fields.
        return (Modifier.isTransient(field.getModifiers()) || Modifier.isStatic(field.getModifiers()));
    }
    
    protected static List<Field> collectFields(List<Field> fields, Class<?> clazz)
    {
        // Walks from clazz up through its superclasses while they are models, adding each class's
        // declared fields. At Model itself only _id and parent_id are added, so Model's context
        // field is never collected. For Room extends Model the list is Room's declared fields
        // followed by _id and parent_id; a class that is not a model adds nothing.
        // getDeclaredFields has no guaranteed order.
        if (clazz == Model.class)
        {
            try
            {
                fields.add(clazz.getDeclaredField("_id"));
                fields.add(clazz.getDeclaredField("parent_id"));
            }
            catch (Exception e)
            {
                // A lookup failure is only logged, and the list is returned without those fields.
                Log.e(HomeBuddy.TAG, "Unable to find parent field", e);
            }
        }
        else if (Model.class.isAssignableFrom(clazz))
        {
            for (Field f : clazz.getDeclaredFields())
            {
                fields.add(f);
            }
            
            Class<?> superclass = clazz.getSuperclass();
            if (superclass != null)
            {
                // Recursion stops at Model or at the first superclass that is not a model.
                fields = collectFields(fields, superclass);
            }
        }
        
        return fields;
    }
}

package au.com.nordario.digital.virginaust.library.operation;

import android.util.Base64;

import au.com.nordario.digital.virginaust.debug.log.DpsLog;
import au.com.nordario.digital.virginaust.debug.log.DpsLogCategory;
import au.com.nordario.digital.virginaust.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils {

    @Inject
    public PersistenceUtils(){
        // Constructor default for injection
    }
    
    /**
     * Reads one collection in the format written by writeObjectCollectionsForPersistence: an int
     * count, then that many UTF ids. No collection count is stored, so the caller must call this
     * once per collection, in write order.
     */
    public <T> void readPersistedObjectCollection(ObjectInputStream in, Collection<T> collection, Queryable<T> queryable)
            throws IOException, SQLException {

        // Get the number of items in this collection
        int size = in.readInt();

        // Read each item and look it up by id
        for (int i = 0; i < size; i++) {

            String id = in.readUTF();

            // Ids with no match are logged and skipped, so the collection can end up smaller than
            // the stored count.
            T t = queryable.queryForId(id);
            if (t != null) {
                collection.add(t);
            } else {
                DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + id);
            }
        }
    }

    /**
     * Persists arrays of content
     * 
     * @param contentArrays
     * @return the Base64 encoded data, or null on failure
     * @throws IOException
     */
    public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> contentArrays)
            throws IOException {

        String persistentString = null;
        ByteArrayOutputStream out = null;

        try {
            // Marshall the data into bytes
            out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);

            for (Collection<? extends Content<?>> c : contentArrays) {

                // Locks each collection so its size and its ids come from the same state.
                synchronized (c) {
                    os.writeInt(c.size());

                    for (Content<?> content : c) {
                        // writeUTF throws for ids longer than 65535 encoded bytes. That
                        // IOException is caught below, and the method returns null.
                        os.writeUTF(content.getLocalStorageId());
                    }
                }
            }

            // Closing the object stream flushes its buffer. Without it, toByteArray may miss the
            // last bytes.
            os.close();

            // Encode the bytes as a Base64 string representation
            // for
            // storage
            persistentString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);

        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
            }
        }

        return persistentString;
    }

    /**
     * Reads the format of writeObjectMapForPersistence: an entry count, then for each entry its id
     * count, its key, and its ids. The count comes before the key, matching the write order.
     */
    public <T> void readPersistedObjectMap(ObjectInputStream in, Map<String, ArrayList<T>> map, Queryable<T> queryable)
            throws IOException, SQLException {

        // Get the number of items in the collection
        int size = in.readInt();

        // Read each item and deserialize
        for (int i = 0; i < size; i++) {

            int articleSize = in.readInt();
            String key = in.readUTF();

            ArrayList<T> collection = new ArrayList<T>();

            for (int n = 0; n < articleSize; n++) {

                String id = in.readUTF();

                T t = queryable.queryForId(id);

                if (t != null) {
                    collection.add(t);

                } else {
                    DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: " + id);
                }
            }

            // Every key gets a list, even when none of its ids resolve. A key that repeats
            // overwrites the earlier list.
            map.put(key, collection);
        }
    }

    /**
     * Persists a map of content collections
     * 
     * @param content
     * @return the Base64 encoded data, or null on failure
     * @throws IOException
     */
    public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> content)
            throws IOException {

        String persistentString = null;
        ByteArrayOutputStream out = null;

        try {
            // Marshall the data into bytes
            out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);

            os.writeInt(content.size());

            for (Map.Entry<String, ? extends Collection<? extends Content<?>>> entry : content.entrySet()) {

                Collection<? extends Content<?>> content2 = entry.getValue();

                // Locks the collection the entry holds, so its size and its ids come from the same state.
                synchronized (content2) {

                    os.writeInt(content2.size());
                    // The size is written before the key, and readPersistedObjectMap reads them in
                    // that order. Both methods must change together.
                    os.writeUTF(entry.getKey());

                    for (Content<?> c : content2) {
                        os.writeUTF(c.getLocalStorageId());
                    }
                }
            }

            os.close();

            // Encode the bytes as a Base64 string representation
            // for
            // storage
            persistentString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
            }
        }

        return persistentString;
    }

    /**
     * Returns null both for a stored null and for a class that cannot be found. Callers cannot
     * tell the two apart.
     */
    public Object readPersistedObject(ObjectInputStream in) throws IOException {

        Object obj = null;

        try {
            obj = in.readObject();

            if (obj == null) {
                DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
            }

        } catch (ClassNotFoundException e) {
            DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
        }

        return obj;
    }

    /**
     * Content must be Serializable. Otherwise writeObject throws NotSerializableException, which
     * is logged, and null is returned.
     */
    public <T> String writeObjectForPersistence(T content) throws IOException {

        String persistentString = null;

        try {
            // Marshall the data into bytes
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(content);
            os.close();

            // Encode the bytes as a Base64 string representation for
            // storage
            persistentString = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            out.close();
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
        }

        return persistentString;
    }

}

package unnamed;

/**
 * Hash table keyed by primitive ints with chained buckets. It supports only put, which returns the
 * replaced value.
 */
public class SimpleHashtable {

    private static class Entry {
        public final int key;
        public int hash;
        public Object value;
        public Entry next;

        /**
         * Creates new entry.
         */
        protected Entry(int key, int hash, Object value, Entry next) {
            this.key = key;
            this.hash = hash;
            this.value = value;
            this.next = next;
        }

    }

    private Entry table[];

    /**
     * The total number of entries in the hash table.
     */
    private int count;

    /**
     * Rehashes the table when count exceeds this threshold.
     */
    private int threshold;

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * Constructs a new, empty SimpleHashtable with a default capacity and load factor, which is
     * <code>20</code> and <code>0.75</code>.
     */
    public SimpleHashtable() {
        this(20, 0.75f);
    }

    /**
     * Constructs a new, empty SimpleHashtable with the specified initial capacity and the specified
     * load factor.
     *
     * @param initialCapacity
     *            the initial capacity of the hashtable.
     * @param loadFactor
     *            the load factor of the SimpleHashtable
     * @exception IllegalArgumentException
     *                if the initial capacity is less than zero, or if the load factor is
     *                nonpositive.
     */
    public SimpleHashtable(int initialCapacity, float loadFactor) {
        if (initialCapacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
        }
        if (loadFactor <= 0) {
            throw new IllegalArgumentException("Illegal Load: " + loadFactor);
        }
        // A zero-length table would make the modulo in put divide by zero.
        if (initialCapacity == 0) {
            initialCapacity = 1;
        }

        this.loadFactor = loadFactor;
        table = new Entry[initialCapacity];
        // Example: 20 * 0.75 gives 15, so the 16th distinct key triggers a rehash.
        threshold = (int) (initialCapacity * loadFactor);
    }

    /**
     * Increases the capacity of and internally reorganizes this hashtable, in order to accommodate
     * and access its entries more efficiently. This method is called automatically when the number
     * of keys in the hashtable reaches the threshold.
     */
    protected void rehash() {
        int oldCapacity = table.length;
        Entry oldTable[] = table;
        // Growth is 2n+1, so 20 becomes 41 with threshold (int)(41 * 0.75) = 30. A capacity-1
        // table with load 0.75 has threshold 0 and grows to 3 on the first put.
        int newCapacity = oldCapacity * 2 + 1;
        Entry newTable[] = new Entry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        table = newTable;

        while (oldCapacity-- > 0) {
            for (Entry old = oldTable[oldCapacity]; old != null;) {
                Entry e = old;
                old = old.next;
                // The bucket is recomputed from the key. Entries are prepended, so chain order
                // reverses.
                int index = (e.key & 0x7FFFFFFF) % newCapacity;
                e.next = newTable[index];
                newTable[index] = e;

            }
        }
    }

    /**
     * Maps the specified <code>key</code> to the specified <code>value</code> in this hashtable.
     *
     * @param key
     *            the hashtable key
     * @param value
     *            the value
     * @return the previous value to which the key was mapped in this hashtable, or null.
     */
    public Object put(int key, Object value) {
        // Makes sure the key is not already in the hashtable.
        Object old = null;
        Entry tab[] = table;
        int hash = key;
        // Masking the sign bit keeps the index non-negative. Key -5 becomes 2147483643, which
        // lands in bucket 3 of 20.
        int index = (hash & 0x7FFFFFFF) % tab.length;
        for (Entry e = tab[index]; e != null; e = e.next) {
            if ((e.key == key)) {
                old = e.value;
                e.value = value;
                return old;
            }
        }

        // Checked before inserting and only for new keys, so replacing a value never grows the
        // table.
        if (count >= threshold) {
            // Rehash the table if the threshold is exceeded
            rehash();

            tab = table;
            // The index must be recomputed because the table length changed.
            index = (hash & 0x7FFFFFFF) % tab.length;
        }

        // Creates the new entry.
        tab[index] = new Entry(key, hash, value, tab[index]);
        count++;
        return old;
    }
}

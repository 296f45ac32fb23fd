/*
 * Maps int keys to Object values in a chained hash table. put stores the key itself as the entry's
 * hash (and as keyHash), and its bucket is (key & 0x7FFFFFFF) % table.length. A new entry goes at
 * the head of its chain. Before inserting, put grows the table to 2n+1 buckets once count has
 * reached threshold, which is the capacity times loadFactor.
 */
package com.km.video.ad.helper;

class LegacyHashtable {

  private static class Entry {
    final int hash;
    final int keyHash;
    Object value;
    Entry next;

    protected Entry(int hash, int keyHash, Object value, Entry next) {
      this.hash = hash;
      this.keyHash = keyHash;
      this.value = value;
      this.next = next;
    }
  }

  private transient Entry[] table;
  private transient int count;
  private int threshold;

  private final float loadFactor;

  public LegacyHashtable() {
    // 20 buckets at 0.75 give a threshold of 15, so the 16th distinct key triggers a rehash to 41
    // buckets with a threshold of 30.
    this(20, 0.75f);
  }

  public LegacyHashtable(int initialCapacity) {
    this(initialCapacity, 0.75f);
  }

  public LegacyHashtable(int initialCapacity, float loadFactor) {
    if (initialCapacity < 0) {
      throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
    }
    if (loadFactor <= 0) {
      throw new IllegalArgumentException("Illegal Load: " + loadFactor);
    }
    // Capacity 0 becomes 1 with threshold 0, so the first put already rehashes to 3 buckets.
    if (initialCapacity == 0) {
      initialCapacity = 1;
    }
    this.loadFactor = loadFactor;
    table = new Entry[initialCapacity];
    threshold = (int) (initialCapacity * loadFactor);
  }

  public int size() {
    return count;
  }

  public boolean isEmpty() {
    return count == 0;
  }

  public boolean containsValue(Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
    Entry[] tab = table;
    for (int i = tab.length; i-- > 0; ) {
      for (Entry e = tab[i]; e != null; e = e.next) {
        if (e.value.equals(value)) {
          return true;
        }
      }
    }
    return false;
  }

  public boolean contains(Object value) {
    return containsValue(value);
  }

  public boolean containsKey(int key) {
    Entry[] tab = table;
    // Masking the sign bit keeps the index non-negative: key -1 becomes 2147483647, which lands in
    // bucket 7 of 20.
    for (Entry e = tab[(0x7FFFFFFF & key) % tab.length];
         e != null; e = e.next) {
      if (e.hash == key) {
        return true;
      }
    }
    return false;
  }

  public Object get(int key) {
    Entry[] tab = table;
    for (Entry e = tab[(0x7FFFFFFF & key) % tab.length];
         e != null; e = e.next) {
      if (e.hash == key) {
        return e.value;
      }
    }
    return null;
  }

  protected void rehash() {
    int oldCapacity = table.length;
    Entry[] oldMap = table;

    int newCapacity = oldCapacity * 2 + 1;
    Entry[] newMap = new Entry[newCapacity];

    threshold = (int) (newCapacity * loadFactor);
    table = newMap;

    // Entries are relinked rather than copied, and prepending them reverses their order within
    // each chain.
    for (int i = oldCapacity; i-- > 0; ) {
      for (Entry old = oldMap[i];
           old != null; ) {
        Entry e = old;
        old = old.next;

        int index = (e.hash & 0x7FFFFFFF) % newCapacity;
        e.next = newMap[index];
        newMap[index] = e;
      }
    }
  }

  public Object put(int hash, Object value) {
    Entry[] tab = table;
    int index = (hash & 0x7FFFFFFF) % tab.length;
    for (Entry e = tab[index]; e != null; e = e.next) {
      // For an existing key, the value is replaced and the old one returned, without changing
      // count or growing the table.
      if (e.hash == hash) {
        Object old = e.value;
        e.value = value;
        return old;
      }
    }

    if (count >= threshold) {
      // Rehash the table if the threshold is exceeded
      rehash();

      tab = table;
      index = (hash & 0x7FFFFFFF) % tab.length;
    }

    // Creates the new entry.
    tab[index] =
            new Entry(hash, hash, value, tab[index]);
    count++;
    return null;
  }

  public Object remove(int key) {
    Entry[] tab = table;
    int index = (0x7FFFFFFF & key) % tab.length;
    for (Entry e = tab[index], prev = null;
         e != null; prev = e, e = e.next) {
      if (e.hash == key) {
        if (prev != null) {
          prev.next = e.next;
        } else {
          tab[index] = e.next;
        }
        count--;
        Object oldValue = e.value;
        // The value is cleared after being read for the return; a missing key returns null, as get
        // does.
        e.value = null;
        return oldValue;
      }
    }
    return null;
  }

  public synchronized void clear() {
    Entry[] tab = table;
    // Buckets are emptied, but the array keeps its grown size and threshold.
    for (int index = tab.length; --index >= 0; ) {
      tab[index] = null;
    }
    count = 0;
  }
}

/*
 * Maps each key to a list of values in a HashMap; add creates a key's list on first use, then
 * appends. size counts keys, not values, and getAll returns the stored list itself.
 */
package com.icbc.echannel.http;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MultiValueMap<K, V>
{

  private Map<K, List<V>> map = new HashMap<K, List<V>>();

  public final V getFirst(K key)
  {
    List<V> list = map.get(key);
    return list == null ? null : list.get(0);
  }

  public final Set<K> keys()
  {
    return map.keySet();
  }

  public final void add(K key, V value)
  {
    List<V> list = map.get(key);
    if (list == null)
    {
      list = new ArrayList<V>();
      map.put(key, list);
    }
    list.add(value);
  }

  public final int size()
  {
    return map.size();
  }

  public final List<V> getAll(K key)
  {
    return map.get(key);
  }

  public final void remove(K key)
  {
    map.remove(key);
  }

  public final boolean containsKey(K key)
  {
    return map.containsKey(key);
  }

  public final boolean hasMultiple(K key)
  {
    List<V> list = map.get(key);
    // False for an unknown key; otherwise true for any list size other than 1.
    return list != null ? list.size() != 1 : false;
  }
}

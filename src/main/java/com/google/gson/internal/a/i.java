/*
 * Builds a reflective JSON reader and writer for one class. It walks the class and each superclass
 * up to Object, keeps the fields that pass both excluder checks, and binds each of their JSON
 * names to a b entry that gets or sets that field. The nested a class holds the resulting
 * name-to-entry map together with the object obtained from constructorFactory. Reading creates an
 * instance first and then fills it name by name. Writing walks the map in insertion order.
 */
package com.google.gson.internal.a;

import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.t;
import com.google.gson.u;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class i implements u {
   private final com.google.gson.internal.c a;
   private final com.google.gson.d b;
   private final com.google.gson.internal.d c;

   public i(com.google.gson.internal.c constructorFactory, com.google.gson.d namingStrategy, com.google.gson.internal.d excluder) {
      this.a = constructorFactory;
      this.b = namingStrategy;
      this.c = excluder;
   }

   /**
    * A field is kept only when both excluder.a calls return false: one is asked about the field's
    * declared type and the other about the field itself, for the same direction.
    */
   public boolean a(Field field, boolean serialize) {
      return a(field, serialize, this.c);
   }

   static boolean a(Field field, boolean serialize, com.google.gson.internal.d excluder) {
      return !excluder.a(field.getType(), serialize) && !excluder.a(field, serialize);
   }

   private List<String> a(Field field) {
      return a(this.b, field);
   }

   /**
    * Returns the names in order, and the primary name is at index 0 in both branches. With no c
    * annotation the list holds only the name from namingStrategy. With the annotation it holds a()
    * and then every b() entry. Example: a() = "id" with b() = {"ID", "_id"} gives [id, ID, _id].
    */
   static List<String> a(com.google.gson.d namingStrategy, Field field) {
      com.google.gson.a.c annotation = field.getAnnotation(com.google.gson.a.c.class);
      LinkedList<String> names = new LinkedList<>();
      if (annotation == null) {
         names.add(namingStrategy.a(field));
      } else {
         names.add(annotation.a());
         String[] otherNames = annotation.b();
         int count = otherNames.length;

         for(int index = 0; index < count; ++index) {
            String otherName = otherNames[index];
            names.add(otherName);
         }
      }

      return names;
   }

   /**
    * Returns null when the raw type is not assignable to Object, which is the case for primitive
    * classes. Otherwise the type's constructor object is paired with the map built by the
    * field-walking overload.
    */
   @Override
   public <T> t<T> a(com.google.gson.e gson, com.google.gson.b.a<T> typeToken) {
      Class<? super T> rawType = typeToken.a();
      if(!Object.class.isAssignableFrom(rawType)) {
         return null;
      } else {
         com.google.gson.internal.f constructor = this.a.a(typeToken);
         return new a<T>(constructor, this.a(gson, typeToken, rawType));
      }
   }

   /**
    * The field's adapter is chosen once, when the entry is created, and every later read and write
    * reuses it. isPrimitive is computed from the raw field type so that a read can tell whether a
    * null value may be stored.
    */
   private b a(final com.google.gson.e gson, final Field field, String name, final com.google.gson.b.a<?> fieldType, boolean serialize, boolean deserialize) {
      final boolean isPrimitive = com.google.gson.internal.g.a((Type) fieldType.a());
      return new b(name, serialize, deserialize) {
         final t<?> a = i.this.a(gson, field, fieldType);

         // On each write, a new l is built from gson, this entry's adapter and fieldType.b(), and
         // the field's current value is handed to it.
         @Override
         void a(com.google.gson.stream.c writer, Object value) throws IOException, IllegalAccessException {
            Object fieldValue = field.get(value);
            (new l(gson, this.a, fieldType.b())).a(writer, fieldValue);
         }

         @Override
         void a(com.google.gson.stream.a reader, Object target) throws IOException, IllegalAccessException {
            Object fieldValue = this.a.b(reader);
            // primitive fields are left untouched when the JSON value is null
            if(fieldValue != null || !isPrimitive) {
               field.set(target, fieldValue);
            }

         }

         // Writes only when h is set and the field does not hold the owning object itself. This
         // skips a field that points back at its owner instead of writing it inside itself.
         @Override
         public boolean a(Object value) throws IOException, IllegalAccessException {
            return this.h && field.get(value) != value;
         }
      };
   }

   /**
    * Uses d.a only when the field carries the b annotation and d.a returns non-null. Every other
    * case falls back to gson.a(fieldType).
    */
   private t<?> a(com.google.gson.e gson, Field field, com.google.gson.b.a<?> fieldType) {
      com.google.gson.a.b annotation = field.getAnnotation(com.google.gson.a.b.class);
      if (annotation != null) {
         t adapter = d.a(this.a, gson, fieldType, annotation);
         if (adapter != null) {
            return adapter;
         }
      }

      return gson.a(fieldType);
   }

   /**
    * An interface gets an empty map. Otherwise the walk starts at rawType, and subclass fields are
    * inserted before superclass fields. This insertion order is the order in which fields are
    * later written.
    */
   private Map<String, b> a(com.google.gson.e gson, com.google.gson.b.a<?> typeToken, Class<?> rawType) {
      LinkedHashMap<String, b> result = new LinkedHashMap<>();
      if(rawType.isInterface()) {
         return result;
      } else {
         // Saved because typeToken is reassigned at each level, and the error message should name
         // the type that was first requested.
         Type declaredType = typeToken.b();

         while(rawType != Object.class) {
            Field[] fields = rawType.getDeclaredFields();
            int fieldCount = fields.length;

            for(int index = 0; index < fieldCount; ++index) {
               Field field = fields[index];
               boolean serialize = this.a(field, true);
               boolean deserialize = this.a(field, false);
               if(serialize || deserialize) {
                  // Needed so that the later field.get and field.set calls work on non-public
                  // fields; the AssertionError catches in the nested a class rely on this.
                  field.setAccessible(true);
                  Type fieldType = com.google.gson.internal.b.a(typeToken.b(), rawType, field.getGenericType());
                  List<String> names = this.a(field);
                  b previous = null;

                  // Each name gets its own entry over the same field. Only index 0 can be written,
                  // so alternate names are read-only. result.put returns any entry already stored
                  // under that name, and previous keeps the first such clash.
                  for(int nameIndex = 0; nameIndex < names.size(); ++nameIndex) {
                     String name = names.get(nameIndex);
                     // only the first name is used when writing
                     boolean serializeName = nameIndex == 0?serialize:false;
                     b replaced = result.put(name, this.a(gson, field, name, com.google.gson.b.a.b(fieldType), serializeName, deserialize));
                     if(previous == null) {
                        previous = replaced;
                     }
                  }

                  // A clash means two entries want one JSON name. This can be fields at two class
                  // levels, or a single field whose a() also appears in b(). Example: a() = "id"
                  // with b() = {"id"} clashes on the second insertion and fails here.
                  if(previous != null) {
                     throw new IllegalArgumentException(declaredType + " declares multiple JSON fields named " + previous.g);
                  }
               }
            }

            // Steps up one level; rawType is refreshed from the new typeToken, so the loop stops
            // once Object is reached.
            typeToken = com.google.gson.b.a.b(com.google.gson.internal.b.a(typeToken.b(), rawType, rawType.getGenericSuperclass()));
            rawType = typeToken.a();
         }

         return result;
      }
   }

   /**
    * Combines the instance source in a with the name-to-entry map in b, which reads and writes
    * share.
    */
   public static final class a<T> extends t<T> {
      private final com.google.gson.internal.f<T> a;
      private final Map<String, i.b> b;

      private a(com.google.gson.internal.f<T> constructor, Map<String, i.b> boundFields) {
         this.a = constructor;
         this.b = boundFields;
      }

      /**
       * A NULL token is handed to reader.j() and the result is null. Otherwise this.a.a() supplies
       * the instance before any names are read, so fields missing from the input keep whatever
       * that instance starts with.
       */
      @Override
      public T b(com.google.gson.stream.a reader) throws IOException {
         Object result = null;
         if(reader.f() == JsonToken.NULL) {
            reader.j();
            result = null;
         } else {
            Object instance = this.a.a();

            try {
               reader.c();

               while(reader.e()) {
                  String name = reader.g();
                  i.b boundField = this.b.get(name);
                  // Names with no entry, and entries built with deserialize false, both go to
                  // reader.n() instead of touching the instance.
                  if(boundField != null && boundField.i) {
                     boundField.a(reader, instance);
                  } else {
                     reader.n();
                  }
               }
            } catch (IllegalStateException e) {
               // Rewrapped so that callers see a JsonSyntaxException for this failure.
               throw new JsonSyntaxException(e);
            } catch (IllegalAccessException e) {
               // Not expected, because every bound field was made accessible when the map was
               // built.
               throw new AssertionError(e);
            }

            reader.d();
            result = instance;
         }

         return (T) result;
      }

      /**
       * A null value goes only to writer.f(). Otherwise, between writer.d() and writer.e(), each
       * entry that passes its a(value) check is written under its name g.
       */
      @Override
      public void a(com.google.gson.stream.c writer, T value) throws IOException {
         if(value == null) {
            writer.f();
         } else {
            writer.d();

            try {
               Iterator<i.b> iterator = this.b.values().iterator();

               while(iterator.hasNext()) {
                  i.b boundField = iterator.next();
                  // Alternate-name entries have h false, so each field is written once, under its
                  // primary name.
                  if(boundField.a(value)) {
                     writer.a(boundField.g);
                     boundField.a(writer, value);
                  }
               }
            } catch (IllegalAccessException e) {
               throw new AssertionError(e);
            }

            writer.e();
         }

      }
   }

   /**
    * Binds one field to one JSON name. g is that name, h allows writing it, and i allows reading
    * it.
    */
   abstract static class b {
      final String g;
      final boolean h;
      final boolean i;

      protected b(String name, boolean serialized, boolean deserialized) {
         this.g = name;
         this.h = serialized;
         this.i = deserialized;
      }

      abstract boolean a(Object value) throws IOException, IllegalAccessException;

      abstract void a(com.google.gson.stream.a reader, Object target) throws IOException, IllegalAccessException;

      abstract void a(com.google.gson.stream.c writer, Object value) throws IOException, IllegalAccessException;
   }
}

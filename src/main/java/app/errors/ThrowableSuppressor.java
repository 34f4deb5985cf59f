/*
 * Adds one throwable to another's suppressed list by calling Throwable's public addSuppressed
 * through reflection. The Method is found once, in the nested holder's static initializer. The JVM
 * runs that initializer a single time, on the holder's first use inside addSuppressed, even when
 * calls arrive concurrently. If no matching method was found, addSuppressed does nothing. Every
 * failure is rethrown unchanged, including the InvocationTargetException that wraps an error from
 * addSuppressed itself, such as the IllegalArgumentException for a throwable suppressing itself.
 */
package app.errors;

import java.lang.reflect.Method;

import k7.f_2;

import w7.l_2;

import z7.b_2;
import z7.c_2;

public abstract class ThrowableSuppressor {
   public void addSuppressed(Throwable cause, Throwable exception) {
      try {
         l_2.f(cause, "cause");
         l_2.f(exception, "exception");
         Method method = ThrowableSuppressor.SuppressedMethodCache.addSuppressedMethod;
         if (method != null) {
            Object target = cause;
            Object[] args = new Object[]{exception};
            method.invoke(target, args);
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public c_2 createStrategy() {
      return new b_2();
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   private static final class SuppressedMethodCache {
      public static final ThrowableSuppressor.SuppressedMethodCache INSTANCE = new ThrowableSuppressor.SuppressedMethodCache();
      public static final Method addSuppressedMethod;
      public static final Method getSuppressedMethod;

      static {
         Method[] methods = Throwable.class.getMethods();
         l_2.c(methods);
         int length = methods.length;

         Method found = null;
         for(int i = 0; i < length; ++i) {
            Method candidate = methods[i];
            // The first addSuppressed whose parameter types pass the Throwable.class check is
            // kept, and the search stops there.
            if (l_2.a(candidate.getName(), "addSuppressed")) {
               Class[] parameterTypes = candidate.getParameterTypes();
               l_2.e(parameterTypes, "getParameterTypes(...)");
               if (l_2.a(f_2.n(parameterTypes), Throwable.class)) {
                  found = candidate;
                  break;
               }
            }
         }

         addSuppressedMethod = found;

         Method getter = null;
         for(int i = 0; i < length; ++i) {
            Method candidate = methods[i];
            if (l_2.a(candidate.getName(), "getSuppressed")) {
               getter = candidate;
               break;
            }
         }

         getSuppressedMethod = getter;
      }
   }
}

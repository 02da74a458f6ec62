package ca.weblite.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;

/**
 * The process environment, through the C library.
 */
public class Environment {

    public static class POSIX {

        private interface LibC extends Library {
            int setenv(String name, String value, int overwrite);
        }

        private static LibC libc;

        /**
         * libc's setenv: sets the variable in this process (overwriting it when overwrite is
         * not 0), and returns 0 on success.
         */
        public int setenv(String name, String value, int overwrite) {
            if (libc == null) {
                libc = Native.load("c", LibC.class);
            }
            return libc.setenv(name, value, overwrite);
        }
    }
}

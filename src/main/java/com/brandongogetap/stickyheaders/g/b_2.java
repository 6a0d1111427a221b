package com.brandongogetap.stickyheaders.g;

import java.util.List;

public interface b_2 {
    /**
     * Returns a list whose element type is left unspecified.
     */
    List<?> b();
}

/*
 * Declares an empty interface with no methods, so implementing it adds no behaviour.
 */
package com.syledor.tools.upload;

public interface UploadTarget {

}

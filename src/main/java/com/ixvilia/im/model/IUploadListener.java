/*
 * Upload outcome callbacks: a token string on success, or a code plus info on error.
 */
package com.ixvilia.im.model;

public interface IUploadListener {
    void uploadOk(String token);

    void uploadError(int what, String info);
}

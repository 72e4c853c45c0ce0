/*
 * Two callbacks that report profile installer progress and the final code.
 */
package unnamed;

/** Told what the profile installer found and how the install ended (code, and the error if any). */
public interface ProfileCallback {
    void logCompressedProfile();

    void onInstallResult(int code, Object data);
}

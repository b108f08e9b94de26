package callara.client.android.sharelib;

/**
 * ShareUtils' answer to a sign-in request: completed, failed or cancelled on the named platform.
 */
public interface OnAuthListener extends ShareUtils.PlatformShareListener {
}

/*
 * Chooses the WebView provider once, during class initialization. It asks ConcurrencyUtils for the
 * provider factory's invocation handler. On ClassNotFoundException it uses HelperFactory(4);
 * otherwise it wraps the handler in a proxy of the boundary interface and stores a ResultCallback
 * around that proxy.
 */
package unnamed;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;

import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface;

public abstract class WebViewProviderLoader {
    public static final WebViewProvider sProviderInstance;

    static {
        WebViewProvider impl = null;
        InvocationHandler invocationHandler = null;
        try {
            invocationHandler = ConcurrencyUtils.getWebViewProviderFactory();
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            // Other reflection failures abort class initialization, so every later use of the
            // class fails with an error.
            throw new RuntimeException(e);
        } catch (ClassNotFoundException e) {
            impl = new HelperFactory(4);
        }
        if(impl == null) {
            WebViewProviderFactoryBoundaryInterface invocationHandlerBoundary = (WebViewProviderFactoryBoundaryInterface)
                    CompatUtils.createProxy(WebViewProviderFactoryBoundaryInterface.class, invocationHandler);
            impl = new ResultCallback(13, invocationHandlerBoundary);
        }
        sProviderInstance = impl;
    }
}

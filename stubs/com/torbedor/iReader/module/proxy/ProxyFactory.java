package com.torbedor.iReader.module.proxy;

import java.util.HashMap;

/** Stand-in for the module SDK's proxy registry: one proxy per class, made on first use. */
public class ProxyFactory {
    private static final HashMap<Class<?>, Proxy> sProxies = new HashMap<>();

    public static synchronized <T extends Proxy> T createProxy(Class<T> cls) {
        Proxy proxy = sProxies.get(cls);
        if (proxy == null) {
            try {
                proxy = cls.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(cls.getName(), e);
            }
            sProxies.put(cls, proxy);
        }
        return cls.cast(proxy);
    }

    public static synchronized void removeProxy(Class<? extends Proxy> cls) {
        sProxies.remove(cls);
    }
}

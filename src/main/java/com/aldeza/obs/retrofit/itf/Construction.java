package com.aldeza.obs.retrofit.itf;

public interface Construction {
    /**
     * Returns an implementation of the api interface whose methods each return a new HttpDataGet
     * for their request.
     */
    <T> T create(Class<T> api);
}

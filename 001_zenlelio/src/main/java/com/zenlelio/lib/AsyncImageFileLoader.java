package com.zenlelio.lib;

/**
 * Loader of list pictures from files; the lists create one and draw their pictures themselves.
 */
public class AsyncImageFileLoader {
}

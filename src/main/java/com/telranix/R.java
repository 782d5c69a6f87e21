package com.telranix;

public final class R {
    private R() {}
}

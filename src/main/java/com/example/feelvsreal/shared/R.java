package com.example.feelvsreal.shared;

public final class R {
    private R() {}
}

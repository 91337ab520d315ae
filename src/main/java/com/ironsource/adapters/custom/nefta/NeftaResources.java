package com.ironsource.adapters.custom.nefta;

public final class NeftaResources {
    private NeftaResources() {
        // intentionally left empty
    }
}

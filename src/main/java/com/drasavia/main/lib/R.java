package com.drasavia.main.lib;

public final class R {
}

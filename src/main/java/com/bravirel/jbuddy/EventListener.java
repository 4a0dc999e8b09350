package com.bravirel.jbuddy;

public interface EventListener extends Session {
}

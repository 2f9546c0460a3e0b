package com.daltedex.touchlife;

/**
 * <p> Message dispatched when pending red-point content exists.
 */
public final class DefaultTouchLifeMessage implements ITouchLifeMessage {
    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final int getAction() {
        return 1;
    }

    @Override
    public final int getAttached() {
        return 1;
    }
}

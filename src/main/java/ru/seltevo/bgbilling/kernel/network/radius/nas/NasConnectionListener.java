package ru.seltevo.bgbilling.kernel.network.radius.nas;

public interface NasConnectionListener {
    void notKilled(NasConnection<?> con);
    void notModified(NasConnection<?> con);
}

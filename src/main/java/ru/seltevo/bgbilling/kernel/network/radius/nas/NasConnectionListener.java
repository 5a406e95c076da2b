package ru.seltevo.bgbilling.kernel.network.radius.nas;

/**
 * Told by a NasConnectionInspector of the connections it could not kill or modify, so that
 * another inspector (the one replacing it on a NAS reload) can do it.
 */
public interface NasConnectionListener {
	/** The inspector could not kill con. */
	void notKilled(NasConnection<?> con);

	/** The inspector could not modify con. */
	void notModified(NasConnection<?> con);
}

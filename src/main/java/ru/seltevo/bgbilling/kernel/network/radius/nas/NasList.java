/*
 * Keeps the live set of NAS objects in three concurrent indexes: by numeric id, by IP address and
 * by identifier string. load reads the NAS rows valid today through NasManager, turns each stored
 * address from a long into an IPv4 address and hands every row to setNas. setNas builds the new
 * NAS through the subclass's newNas, carries over the previous NAS's connection map and inspector,
 * swaps the indexes and only then destroys the old objects. The constructor stores the first
 * instance in a static field, and getInstance returns it.
 */
package ru.seltevo.bgbilling.kernel.network.radius.nas;

import seltevo.billing.server.call.bean.NAS;
import seltevo.billing.server.call.bean.NasManager;
import seltevo.billing.server.radius.RadiusSetup;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.log4j.Logger;

import ru.seltevo.bgbilling.common.DefaultSetup;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

public abstract class NasList<C extends NasConnection<?>,N extends Nas<C,?,?>> {

	private static final Logger logger = Logger.getLogger(NasList.class);

	/**
	 * Primary index; nases() and connections() iterate over this map's values.
	 */
	private final ConcurrentMap<Integer, N> nasID = new ConcurrentHashMap<Integer, N>();

	private final ConcurrentMap<InetAddress, N> nasIP = new ConcurrentHashMap<InetAddress, N>();

	private final ConcurrentMap<String, N> nasIdentifier = new ConcurrentHashMap<String, N>();

	private static NasList<? extends NasConnection<?>, ? extends Nas<? extends NasConnection<?>, ?, ?>> instance = null;

	/**
	 * A second construction throws, so getInstance always returns the first subclass instance
	 * built.
	 */
	protected NasList () {
		if ( instance != null )
			throw new IllegalStateException("Current implementation doesn't support many nas list");
		instance = this;
	}

	/**
	 * Returns null until a subclass has been constructed; the cast is unchecked.
	 */
	public static NasList<NasConnection<?>, Nas<NasConnection<?>, ?, ?>> getInstance () {
		@SuppressWarnings("unchecked")
		final NasList<NasConnection<?>, Nas<NasConnection<?>, ?, ?>> instance = (NasList<NasConnection<?>, Nas<NasConnection<?>, ?, ?>>)NasList.instance;
		return instance;
	}

	/**
	 * oldNas is null for a NAS seen for the first time; connections is the map shared with the
	 * previous NAS when there was one.
	 */
	protected abstract N newNas (RadiusSetup setup, RadiusProcessor<C,N,?> processor, int id, N oldNas,
			InetAddress nasIPAddress, String nasIdentifier, int vendor, ParameterMap config, byte[] secret, ConcurrentMap<String, C> connections,
			String script, NasConnectionInspector inspector);

	/**
	 * Synchronized with setNas so a reload never interleaves with a single update. A failing row
	 * is logged and skipped. A NAS that is no longer listed stays in the maps.
	 */
	public synchronized void load (RadiusSetup setup, RadiusProcessor<C,N,?> processor, Connection con, int mid) {
		logger.info("Loading NAS list...");

		try {
			final NasManager nu = new NasManager(con, mid);
			for (NAS n : nu.getNasList(new GregorianCalendar())) {
				try {
					nu.setNasConfig(n);
					final int id = n.getId();
					final long nasIPLong = n.getIpAddress();
					final byte[] nasIP = new byte[4];
					// The long holds the address in big-endian order, e.g. 3232235777 (0xC0A80101)
					// gives bytes 192,168,1,1, that is 192.168.1.1.
					nasIP[0] = (byte)((nasIPLong >> 24) & 255); nasIP[1] = (byte)((nasIPLong >> 16) & 255);
					nasIP[2] = (byte)((nasIPLong >> 8) & 255);
					nasIP[3] = (byte)(nasIPLong & 255);
					final String nasIdentifier = n.getIdentifier();
					// Uses the platform default charset.
					final byte[] secret = n.getSecret().getBytes();
					final int vendor = n.getVendor();
					final String script = n.getScript();
					// With a 4-byte array this builds an IPv4 address without any name lookup.
					final InetAddress nasIPAddress = InetAddress.getByAddress(nasIP);
					setNas(setup, processor, id, nasIPAddress, nasIdentifier, secret, vendor, n.getConfigString(), script);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	public synchronized void setNas (RadiusSetup setup, RadiusProcessor<C,N,?> processor, int id,
			InetAddress nasIPAddress, String nasIdentifier, byte[] secret, int vendor, String configString,
			String script ) {

		// The config text is split into parameters at CRLF and then passed through setup.inherit.
		ParameterMap config = new DefaultSetup(configString, "\r\n");
		config = setup.inherit(config);

		// The previous NAS is found by id first, then by identifier. A NAS whose id changed but
		// whose identifier did not still inherits its connections and inspector. A blank
		// identifier names no NAS, so NASes without one are not taken for each other.
		N oldNas = nasID.get(id);
		if (oldNas==null && Utils.notBlankString(nasIdentifier))
			oldNas = this.nasIdentifier.get(nasIdentifier);

		final NasConnectionInspector oldInspector = oldNas!=null ? oldNas.inspector : null;
		// Reusing the old map keeps current sessions across a reload; a new NAS starts with an
		// empty map of initial capacity 256.
		final ConcurrentMap<String, C> connections = oldNas!=null ? oldNas.connections : new ConcurrentHashMap<String, C>(256);

		final NasConnectionInspector inspector;
		// An inspector exists only when the config names a class; if building it fails, the NAS
		// still loads, just without an inspector.
		final String inspectorClassName = config.get("nas.inspector.class", null);
		if ( Utils.notBlankString(inspectorClassName) ) {
			NasConnectionInspector insp;
			try {
				insp = NasConnectionInspector.newInstance ( inspectorClassName, setup, nasIPAddress, secret,
						Collections.unmodifiableMap(connections), config, oldInspector );
			} catch (Throwable e) {
				insp = null;
				logger.error(e.getMessage(), e);
			}
			inspector = insp;
		} else {
			inspector = null;
		}

		final N nas = newNas(setup, processor, id, oldNas, nasIPAddress, nasIdentifier, vendor, config, secret, connections, script,
				inspector);

		// New entries go in before old ones are removed. The two-argument remove drops a key only
		// while it still maps to oldNas, so a key the new NAS took over stays; e.g. an unchanged
		// id is overwritten by put, and the remove then matches nothing.
		nasID.put(nas.getId(), nas);
		this.nasIdentifier.put(nas.getNasIdentifier(), nas);
		nasIP.put(nas.getNasIPAddress(), nas);
		// The old NAS's id, identifier or address that the new one no longer has is dropped.
		if ( oldNas!=null ) {
			nasID.remove(oldNas.getId(), oldNas);
			this.nasIdentifier.remove(oldNas.getNasIdentifier(), oldNas);
			nasIP.remove(oldNas.getNasIPAddress(), oldNas);
		}

		if ( oldInspector!=null ) {
			if ( inspector!=null ) {
				// Kill and modify requests that the old inspector reports through notKilled and
				// notModified are passed on to the new inspector before the old one is destroyed.
				oldInspector.addListener(new NasConnectionListener () {
					@Override
					public void notKilled( NasConnection<?> con ) {
						inspector.kill(con);
					}
					@Override
					public void notModified( NasConnection<?> con ) {
						inspector.modify(con);
					}
				});
			}
			oldInspector.destroy();
		}
		// init runs after the NAS is in all three maps.
		if ( inspector!=null )
			inspector.init(nas);

		// The old NAS is destroyed last, when lookups already return its replacement.
		if ( oldNas!=null )
			oldNas.destroy();

		logger.info(new StringBuilder().append("LOADED NAS: ").append(nas.toString()).append("\nCONFIG: ").append(configString).toString());
	}

	/**
	 * Each lookup returns null when nothing is registered under the key.
	 */
	public N get ( String nasIdentifier ) {
		return this.nasIdentifier.get(nasIdentifier);
	}

	public N get ( InetAddress ip ) {
		return nasIP.get(ip);
	}

	public N get ( int id ) {
		return nasID.get(id);
	}

	public Iterable<N> nases () {
		return nasID.values();
	}

	/**
	 * Flattens every NAS's connection map in id-map order, prefetching one element so hasNext only
	 * checks whether next is null.
	 */
	public Iterable<C> connections () {
		return new Iterable<C>() {
			@Override
			public Iterator<C> iterator () {
				return new Iterator<C>() {

					private final Iterator<N> nasIterator;
					private Iterator<C> nasConnections;
					private C next;

					{
						nasIterator = nasID.values().iterator();
						nasConnections = nasIterator.hasNext() ? nasIterator.next().connections.values().iterator() : null;
						// Positions the iterator on the first connection, skipping NASes that have
						// none.
						advance();
					}

					private void advance () {
						// NASes with empty maps are skipped; the loop ends with next null once the
						// last NAS is exhausted.
						while ( nasConnections!=null ) {
							if ( nasConnections.hasNext() ) {
								next = nasConnections.next();
								break;
							}
							next = null;
							nasConnections = nasIterator.hasNext() ? nasIterator.next().connections.values().iterator() : null;
						}
					}

					@Override
					public boolean hasNext () {
						if ( next!=null )
							return true;
						return false;
					}

					@Override
					public C next () {
						// Past the end this returns null rather than throwing.
						final C next = this.next;
						advance();
						return next;
					}

					@Override
					public void remove () {
						throw new UnsupportedOperationException();
					}

				};
			}
		};
	}

}

/*
 * Starts or joins an RMI registry, depending on the constructor used. The port-only constructor
 * creates a local registry on socket factories that record each socket they open. It binds a
 * RemoteRegistryImpl under "remoteregister", which forwards calls to the real registry on a
 * single-thread executor, and publishes a resource loader backed by the starting thread's class
 * loader. The host constructor instead looks up that "remoteregister" object on the remote host
 * and wraps it with the member name. start must run before get returns a registry, and stop closes
 * the recorded sockets and unexports what this side exported.
 */
package com.torrerio.server.rpc;

import com.google.common.collect.Lists;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.MethodInvokingHelper;

import java.io.Closeable;
import java.io.IOException;
import java.io.ObjectStreamField;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.io.IOUtils;

public class RegistryFactoryImpl implements RegistryFactory {

	/**
	 * True only for the port-only constructor; it picks the branch in both initialize and stop.
	 */
	private boolean server;
	private RegistryImpl registryImpl;

	/**
	 * In client mode this ends up holding the stub of the remote "remoteregister" object, not the
	 * registry located at host:port.
	 */
	private java.rmi.registry.Registry rmiRegistry;
	private RemoteRegistryImpl remoteRegistry;

	/**
	 * Only created in server mode, so it stays null for clients, which is why stop checks it.
	 */
	private ExecutorService executor;
	private String host;
	private int port;
	private String memberName;

	/**
	 * Each factory records every socket it opens, so stop can close them all at once.
	 */
	private ClientSocketFactoryImpl clientSocketFactory = new ClientSocketFactoryImpl();
	private ServerSocketFactoryImpl serverSocketFactory = new ServerSocketFactoryImpl();

	public RegistryFactoryImpl(int port) {
		this.port = port;
		this.server = true;
	}

	public RegistryFactoryImpl(String host, int port, String memberName) {
		this.server = false;
		this.host = host;
		this.port = port;
		this.memberName = memberName;
	}

	@Override
	public void start() {
		// Wraps RemoteException in an unchecked exception, so a failed start surfaces as
		// IllegalStateException.
		try {
			initialize();
		} catch (RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	private void initialize() throws RemoteException {
		if (server) {
			rmiRegistry = LocateRegistry.createRegistry(port, clientSocketFactory, serverSocketFactory);
			// The executor is assigned inline here; stop shuts down this same instance.
			remoteRegistry = new RemoteRegistryImpl(rmiRegistry, executor = Executors.newSingleThreadExecutor());
			rmiRegistry.rebind("remoteregister", remoteRegistry);
			registryImpl = new RegistryImpl(rmiRegistry, "rmi://127.0.0.1:" + port + '/');
			get().rebind(RemoteResourceLoader.class, createResourceLoader());
		} else {
			// getRegistry only builds a stub; the lookup below is the first call that reaches the
			// host.
			rmiRegistry = LocateRegistry.getRegistry(host, port);
			try {
				// Later binds from this side then go through the forwarding object and its host
				// check.
				rmiRegistry = (java.rmi.registry.Registry) rmiRegistry.lookup("remoteregister");
			} catch (NotBoundException e) {
				// Rewrapped because initialize may only throw RemoteException.
				throw new RemoteException(e.getMessage(), e);
			}
			registryImpl = new RegistryImpl(rmiRegistry, "rmi://" + host + ':' + port + '/', memberName);
		}
	}

	private RemoteResourceLoader createResourceLoader() {
		// Captured when the loader is created, so lookups use the starting thread's loader
		// whichever RMI thread serves them.
		final ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return new RemoteResourceLoader() {
			@Override
			public URL[] findResources(String name) throws IOException {
				@SuppressWarnings("unchecked")
				List<URL> urls = EnumerationUtils.toList(classLoader.getResources(name));
				Collection<URL> collection = ClassUtils.transformToCollection(urls, URL.class);
				return collection.toArray(new URL[collection.size()]);
			}

			@Override
			public URL findResource(String name) {
				// Returns null when the loader finds no such resource.
				return classLoader.getResource(name);
			}
		};
	}

	@Override
	public Registry get() {
		// Null until start has completed.
		return registryImpl;
	}

	@Override
	public void stop() {
		// The finally block shuts down the executor and the registry even if unexporting or
		// disposing throws.
		try {
			// the objects this side exported, so that no export keeps the JVM alive
			if (registryImpl != null) {
				registryImpl.unexportServices();
			}
			serverSocketFactory.dispose();
			clientSocketFactory.dispose();
		} finally {
			if (executor != null) {
				executor.shutdownNow();
			}
			if (rmiRegistry != null) {
				try {
					// Only the server owns the bound objects; a client's rmiRegistry is a remote
					// stub.
					if (server) {
						// 停止导出本地对象
						String[] list = rmiRegistry.list();
						for (String name : list) {
							try {
								Remote lookup = rmiRegistry.lookup(name);
								try {
									// Force true unexports even with calls in progress; a failure
									// is ignored so the name is still unbound.
									UnicastRemoteObject.unexportObject(lookup, true);
								} catch (Exception ignored) {

								}
								// A failure on one name is swallowed, so the loop moves on to the
								// next.
								rmiRegistry.unbind(name);
							} catch (Exception e) {

							}
						}
					}
					UnicastRemoteObject.unexportObject(rmiRegistry, true);
				} catch (NoSuchObjectException ignored) {
				} catch (AccessException ignored) {
				} catch (RemoteException ignored) {
				}
			}
		}
	}

	private static class ClientSocketFactoryImpl implements Disposable, RMIClientSocketFactory {

		/**
		 * Guards the list, since RMI may open sockets on many threads while stop disposes.
		 */
		private Object lock = new Object();

		/**
		 * Grows by one per socket and is emptied only by dispose.
		 */
		private List<Closeable> closeables = Lists.newLinkedList();

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			synchronized (lock) {
				final Socket socket = new Socket(host, port);
				closeables.add(new Closeable() {
					@Override
					public void close() throws IOException {
						socket.close();
					}
				});
				return socket;
			}
		}

		@Override
		public void dispose() {
			synchronized (lock) {
				// closeQuietly swallows any IOException, and clearing afterwards makes a second
				// dispose close nothing.
				Closeable closeable = MethodInvokingHelper.multiInvoke(closeables, Closeable.class);
				IOUtils.closeQuietly(closeable);
				closeables.clear();
			}
		}

	}

	private static class ServerSocketFactoryImpl implements Disposable, RMIServerSocketFactory {

		private Object lock = new Object();

		private List<Closeable> closeables = Lists.newLinkedList();

		@Override
		public ServerSocket createServerSocket(int port) throws IOException {
			synchronized (lock) {
				// Binds the port RMI asks for on all local addresses.
				final ServerSocket serverSocket = new ServerSocket(port);
				closeables.add(new Closeable() {
					@Override
					public void close() throws IOException {
						serverSocket.close();
					}
				});
				return serverSocket;
			}
		}

		@Override
		public void dispose() {
			synchronized (lock) {
				Closeable closeable = MethodInvokingHelper.multiInvoke(closeables, Closeable.class);
				IOUtils.closeQuietly(closeable);
				closeables.clear();
			}
		}
	}

	/**
	 * Each method forwards to the wrapped registry on the executor; bind, rebind and unbind first
	 * check the caller's host, while lookup and list accept any caller.
	 */
	public static class RemoteRegistryImpl extends UnicastRemoteObject implements java.rmi.registry.Registry {

		private static final long serialVersionUID = -1942463546295763160L;

		/**
		 * Declares no serializable fields, so default serialization writes none of this class's
		 * fields.
		 */
		private static final ObjectStreamField[] serialPersistentFields = new ObjectStreamField[0];

		private java.rmi.registry.Registry registry;
		private ExecutorService executor;

		/**
		 * The implicit UnicastRemoteObject constructor exports this object on an anonymous port,
		 * hence the RemoteException.
		 */
		public RemoteRegistryImpl(java.rmi.registry.Registry registry, ExecutorService executor) throws RemoteException {
			this.registry = registry;
			this.executor = executor;
		}

		@Override
		public void rebind(final String name, final Remote remote) throws RemoteException {
			// The check runs on the RMI thread before the hand-off, because only that thread knows
			// the client host.
			checkLocalCaller("Registry.rebind");
			get(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					registry.rebind(name, remote);
					return null;
				}
			});
		}

		@Override
		public Remote lookup(final String name) throws RemoteException, NotBoundException, AccessException {
			return get(new Callable<Remote>() {
				@Override
				public Remote call() throws Exception {
					return registry.lookup(name);
				}
			});
		}

		/**
		 * The registry takes binds, rebinds and unbinds from this host only; calls run on the
		 * executor escape its own check, so the caller's host is checked here.
		 */
		private static void checkLocalCaller(String operation) throws RemoteException {
			InetAddress client;
			try {
				// getClientHost throws ServerNotActiveException when the current thread is not
				// serving a remote call.
				client = InetAddress.getByName(getClientHost());
				// Accepts a loopback address or any address assigned to one of this machine's
				// interfaces.
				if (client.isLoopbackAddress() || NetworkInterface.getByInetAddress(client) != null) {
					return;
				}
			} catch (ServerNotActiveException e) {
				// called in this JVM, not over RMI
				return;
			} catch (IOException e) {
				throw new RemoteException(e.getMessage(), e);
			}
			throw new AccessException(operation + " disallowed; origin " + client + " is non-local host");
		}

		private <T> T get(Callable<T> callable) throws RemoteException {
			try {
				// Blocks the RMI thread until the single executor thread finishes, so registry
				// calls run one at a time.
				return executor.submit(callable).get();
			} catch (InterruptedException e) {
				throw new RemoteException(e.getMessage(), e);
			} catch (ExecutionException e) {
				// The callable's own exception, such as NotBoundException or
				// AlreadyBoundException, reaches the caller only as the cause of this
				// RemoteException.
				throw new RemoteException(e.getMessage(), e);
			}
		}

		@Override
		public void bind(final String name, final Remote remote) throws RemoteException, AlreadyBoundException, AccessException {
			checkLocalCaller("Registry.bind");
			get(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					registry.bind(name, remote);
					return null;
				}
			});
		}

		@Override
		public void unbind(final String name) throws RemoteException, NotBoundException, AccessException {
			checkLocalCaller("Registry.unbind");
			get(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					registry.unbind(name);
					return null;
				}
			});
		}

		@Override
		public String[] list() throws RemoteException, AccessException {
			return get(new Callable<String[]>() {
				@Override
				public String[] call() throws Exception {
					return registry.list();
				}
			});
		}
	}

}

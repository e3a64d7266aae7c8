/*
 * Decodes a byte stream from a server daemon into commands that act on a ProcessWatcher. A handler
 * passes each received byte to a builder, which a factory table picks using the first byte of each
 * message. Once append reports true, the handler builds the command, clears its builder and then
 * executes the command. Most commands are just the command byte; the port update instead reads a
 * length byte and then that many bytes of a serialized Integer. The table's builders are shared
 * and reused, so the port builder keeps its own stage between messages.
 */
package com.torrerio.agent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import org.apache.commons.lang3.SerializationException;

class ProcessWatcherCommandImpl {
	static class ServerDaemonCommunicationHandler implements
			ServerDaemonCommunication.Handler {

		private ProcessWatcherCommandBuilderFactory builderFactory;
		/**
		 * Null between messages; non-null while a message is being read, even across several
		 * onReceiveData calls.
		 */
		private volatile ProcessWatcherCommandBuilder currentBuilder;
		private ProcessWatcherCommand acceptFailedCommand;
		private ProcessWatcherCommand communicationFailedCommand;
		private ProcessWatcherCommand acceptedCommand;

		void setBuilderFactory(ProcessWatcherCommandBuilderFactory builderFactory) {
			this.builderFactory = builderFactory;
		}

		void setAcceptFailedCommand(ProcessWatcherCommand acceptFailedCommand) {
			this.acceptFailedCommand = acceptFailedCommand;
		}

		void setCommunicationFailedCommand(
				ProcessWatcherCommand communicationFailedCommand) {
			this.communicationFailedCommand = communicationFailedCommand;
		}

		void setAcceptedCommand(ProcessWatcherCommand acceptedCommand) {
			this.acceptedCommand = acceptedCommand;
		}

		/**
		 * The injected commands for connection events must be set before events arrive, because
		 * each handler dereferences its field.
		 */
		public void onAcceptFailed(Throwable e) {
			acceptFailedCommand.execute();
		}

		public void onCommunicationException(Throwable e) {
			communicationFailedCommand.execute();
		}

		public void onReceiveData(byte[] data) {
			for (int i = 0; i < data.length; i++) {
				feedByte(data[i]);
			}
		}

		/**
		 * The byte that selects a builder is also appended to it, so a builder always sees its own
		 * command byte first.
		 */
		private void feedByte(byte b) {
			if (currentBuilder == null) {
				currentBuilder = builderFactory.newBuilder(b);
			}
			boolean finished = currentBuilder.append(b);
			if (finished) {
				ProcessWatcherCommand command = currentBuilder.build();
				// Cleared before execute, so the next byte starts a new message even if the
				// command itself changes builder state.
				currentBuilder = null;
				command.execute();
			}
		}

		public void onAccepted() {
			acceptedCommand.execute();
		}
	}

	static class DefaultProcessWatcherCommandBuilderFactory implements
			ProcessWatcherCommandBuilderFactory {
		/**
		 * The slot index is the command byte; newBuilder returns the shared instance, not a fresh
		 * builder.
		 */
		private ProcessWatcherCommandBuilder[] builders = null;

		DefaultProcessWatcherCommandBuilderFactory(ProcessWatcher processWatcher) {

			// indexed by the command byte
			builders = new ProcessWatcherCommandBuilder[6];
			builders[0] = HeartbeatCommandBuilder.INSTANCE;
			builders[1] = new QuitCommandBuilder(
					processWatcher);
			builders[2] = new UpdateIServerPortCommandBuilder(
					processWatcher);
			builders[3] = new ScheduledRestartCommandBuilder(
					processWatcher);
			builders[4] = new StartingSuccessCommandBuilder(
					processWatcher);
			builders[5] = new StartingSuccessFailedBuilder(
					processWatcher);
		}

		/**
		 * A byte outside 0..5, including negative bytes, throws ArrayIndexOutOfBoundsException.
		 */
		public ProcessWatcherCommandBuilder newBuilder(byte command) {
			return builders[command];
		}

	}

	/**
	 * Reads a message such as [2, n, b1..bn], one byte per append, by swapping currentBuilder:
	 * idle consumes the 2, the length stage reads n, and the port stage collects n bytes.
	 */
	static class UpdateIServerPortCommandBuilder implements
			ProcessWatcherCommandBuilder {
		private volatile ProcessWatcherCommandBuilder currentBuilder;
		/**
		 * Consumes the command byte and moves to the length stage; its build is never reached
		 * because append returns false.
		 */
		private ProcessWatcherCommandBuilder idleBuilder = new AbstractBuilder() {

			@Override
			public ProcessWatcherCommand build() {
				return null;
			}

			@Override
			public boolean append(byte data) {
				currentBuilder = new GetDataLengthBuilder();
				return false;
			}
		};
		private ProcessWatcher processWatcher;

		UpdateIServerPortCommandBuilder(ProcessWatcher processWatcher) {
			this.processWatcher = processWatcher;
			currentBuilder = idleBuilder;
		}

		private class GetDataLengthBuilder extends AbstractBuilder {

			@Override
			public boolean append(byte data) {
				// The length byte is a signed byte widened to int, so it sets a payload length up
				// to 127.
				currentBuilder = new GetPortBuilder(data);
				return false;
			}

		}

		private class GetPortBuilder extends AbstractBuilder {
			int position = 0;
			private byte[] data;

			GetPortBuilder(int dataLength) {
				data = new byte[dataLength];
			}

			@Override
			public boolean append(byte data) {
				this.data[position] = data;
				position++;
				// Returns true on the nth byte; with n = 3, appends return false, false, true.
				return position >= this.data.length;
			}

			@Override
			public ProcessWatcherCommand build() {
				return createPortCommand(data);
			}
		}

		/**
		 * The returned command, not the builder, resets this builder to idle, so the next port
		 * message starts from the command byte.
		 */
		private ProcessWatcherCommand createPortCommand(final byte[] bytes) {
			return new ProcessWatcherCommand() {

				public void execute() {
					Object obj;
					try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
						// the port: an Integer (with its superclass Number), no other class
						in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.Integer;java.lang.Number;!*"));
						obj = in.readObject();
					} catch (IOException | ClassNotFoundException e) {
						throw new SerializationException(e);
					}
					// A value that passes the filter but is not an Integer is ignored, and the
					// port is left unchanged.
					if (obj instanceof Integer) {
						processWatcher.updateIServerPort((Integer) obj);
					}

					// Only reached if deserialization succeeds; a thrown SerializationException
					// leaves currentBuilder at the port stage.
					currentBuilder = idleBuilder;

				}
			};
		}

		/**
		 * Delegates to whichever stage is current, so the handler sees this as one builder across
		 * the whole message.
		 */
		public boolean append(byte data) {
			return currentBuilder.append(data);
		}

		public ProcessWatcherCommand build() {
			return currentBuilder.build();
		}
	}

	static class QuitCommandBuilder extends NoParameterCommandBuilder {
		private ProcessWatcher processWatcher;

		QuitCommandBuilder(ProcessWatcher processWatcher) {
			this.processWatcher = processWatcher;
		}

		@Override
		public ProcessWatcherCommand build() {
			return new ProcessWatcherCommand() {

				public void execute() {
					processWatcher.markReady();
				}
			};
		}
	}

	/**
	 * Parameterless messages are the command byte alone: the first append returns true and the
	 * handler builds at once.
	 */
	static abstract class NoParameterCommandBuilder implements
			ProcessWatcherCommandBuilder {

		public boolean append(byte data) {
			return true;
		}
	}

	static class HeartbeatCommandBuilder extends NoParameterCommandBuilder {
		/**
		 * A single shared instance is enough, since heartbeat messages carry no state.
		 */
		static final HeartbeatCommandBuilder INSTANCE = new HeartbeatCommandBuilder();

		private HeartbeatCommandBuilder() {
		}

		@Override
		public ProcessWatcherCommand build() {
			// A heartbeat has no effect beyond completing its one-byte message.
			return DoNothingCommand.INSTANCE;
		}
	}

	static class DoNothingCommand implements ProcessWatcherCommand {
		static final DoNothingCommand INSTANCE = new DoNothingCommand();

		private DoNothingCommand() {
		}

		public void execute() {
		}
	}

	static class StartingSuccessFailedBuilder extends NoParameterCommandBuilder {
		private ProcessWatcher processWatcher;

		StartingSuccessFailedBuilder(ProcessWatcher processWatcher) {
			this.processWatcher = processWatcher;
		}

		@Override
		public ProcessWatcherCommand build() {
			return new ProcessWatcherCommand() {

				public void execute() {
					processWatcher.markReady();
				}
			};
		}
	}

	static class StartingSuccessCommandBuilder extends
			NoParameterCommandBuilder {
		private ProcessWatcher processWatcher;

		StartingSuccessCommandBuilder(ProcessWatcher processWatcher) {
			this.processWatcher = processWatcher;
		}

		@Override
		public ProcessWatcherCommand build() {
			return new ProcessWatcherCommand() {

				public void execute() {
					processWatcher.markRestartPending();
				}
			};
		}
	}

	static class ScheduledRestartCommandBuilder extends
			NoParameterCommandBuilder {
		private ProcessWatcher processWatcher;

		ScheduledRestartCommandBuilder(ProcessWatcher processWatcher) {
			this.processWatcher = processWatcher;
		}

		@Override
		public ProcessWatcherCommand build() {
			return new ProcessWatcherCommand() {

				public void execute() {
					processWatcher.enableScheduledRestart();
				}
			};
		}
	}

	/**
	 * Base for stages that are still reading; they report not finished by default, and build
	 * returns null.
	 */
	static abstract class AbstractBuilder implements
			ProcessWatcherCommandBuilder {

		public boolean append(byte data) {
			return false;
		}

		public ProcessWatcherCommand build() {
			return null;
		}
	}
}

/*
 * Builds two name-to-sequence validators, one for instances and one for components, and keeps them
 * current from settings diffs. Each doUpdate records the current sequence for added or updated
 * names and then drops removed names. Callers then use validate to accept only data whose sequence
 * is not older than the one recorded for that name.
 */
package com.torrerio.server.master;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.services.util.CollectionUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

public class SequenceValidatorFactory extends DiffDependsUpdater {

	private SequenceValidatorImpl instanceValidatorImpl = new SequenceValidatorImpl();
	private SequenceValidatorImpl componentValidatorImpl = new SequenceValidatorImpl();

	@Override
	protected void doUpdate(InstancesSettingDifference diff) {
		// cur is inherited state; every name recorded in this update gets the same sequence.
		Sequence sequence = cur.sequence;
		LinkedList<String> names = Lists.newLinkedList();
		CollectionUtils.addAll(names, diff.updatedComponentNames).addAll(diff.addedInstanceNames.toStringList());
		instanceValidatorImpl.recordSequences(names, sequence);
		// Removal runs after recording, so a name both added and removed in one diff ends up
		// unknown.
		instanceValidatorImpl.removeNames(diff.removedInstanceNames);

		LinkedList<String> componentNames = Lists.newLinkedList();
		// Collects added and then updated component names into one list.
		CollectionUtils.addAll(CollectionUtils.addAll(componentNames, diff.addedComponentNames), diff.updatedComponentNames);
		componentValidatorImpl.recordSequences(componentNames, sequence);
		// Component entries are cleared using the removed component names.
		componentValidatorImpl.removeNames(diff.removedComponentNames);
	}

	public SequenceValidator instanceValidator() {
		return instanceValidatorImpl;
	}

	public SequenceValidator componentValidator() {
		return componentValidatorImpl;
	}

	private static class SequenceValidatorImpl implements SequenceValidator {

		/**
		 * Concurrent map because validation can run while doUpdate records new sequences.
		 */
		private ConcurrentMap<String, Sequence> sequences = Maps.newConcurrentMap();

		@Override
		public boolean validate(String instanceName, Sequence sequence) {
			Sequence savedSequence = sequences.get(instanceName);
			// An unknown name is always rejected.
			if (savedSequence == null) {
				return false;
			}
			// Equal or newer passes: with 5 recorded, 4 fails while 5 and 6 pass.
			return sequence.compareTo(savedSequence) >= 0;
		}

		@Override
		public boolean[] validate(String[] instanceNames, Sequence sequence) {
			// Results are positional, so results[i] answers for instanceNames[i].
			boolean[] results = new boolean[instanceNames.length];
			for (int i = 0; i < instanceNames.length; i++) {
				results[i] = validate(instanceNames[i], sequence);
			}
			return results;
		}

		void recordSequences(List<String> names, Sequence sequence) {
			for (String name : names) {
				sequences.put(name, sequence);
			}
		}

		void removeNames(String[] names) {
			for (String name : names) {
				sequences.remove(name);
			}
		}
	}
}

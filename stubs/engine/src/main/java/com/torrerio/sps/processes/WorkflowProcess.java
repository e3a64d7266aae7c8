package com.torrerio.sps.processes;

import com.torrerio.sps.core.exeptions.ExecutionInterruptedException;
import com.torrerio.sps.core.parameters.IInput;
import com.torrerio.sps.core.parameters.IParameters;
import com.torrerio.sps.core.parameters.ISingleOutput;
import com.torrerio.sps.core.workflow.IProcess;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native engine's processing framework (workflow models run by the native
 * library): a loaded model. Its inputs are held here; the run and its outputs go
 * through WorkflowProcessNative.
 */
class WorkflowProcess implements IProcess {
    private final long handle;
    private final Map<String, IInput> inputs = new LinkedHashMap<>();
    private final List<Object> outputs = new ArrayList<>();
    private final IParameters parameters = new IParameters() {
        @Override
        public IInput getInput(String name) {
            return inputs.get(name);
        }

        @Override
        public IInput addInput(String name) {
            return inputs.computeIfAbsent(name, Input::new);
        }
    };

    WorkflowProcess(long handle) {
        this.handle = handle;
    }

    @Override
    public IParameters getParameters() {
        return parameters;
    }

    @Override
    public synchronized boolean execute() throws ExecutionInterruptedException {
        String[] names = inputs.keySet().toArray(new String[0]);
        Object[] values = inputs.values().stream().map(IInput::getValue).toArray();
        boolean succeeded = WorkflowProcessNative.jni_Execute(handle, names, values);
        outputs.clear();
        if (succeeded) {
            for (Object value : WorkflowProcessNative.jni_GetOutputValues(handle)) {
                outputs.add((ISingleOutput) () -> value);
            }
        }
        return succeeded;
    }

    @Override
    public List<Object> getOutputs() {
        return outputs;
    }

    private static class Input implements IInput {
        private final String name;
        private Object value;

        Input(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            this.value = value;
        }
    }
}

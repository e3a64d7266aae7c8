package com.torrerio.services.ogc.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A logical filter node (And, Or, Not) over any number of operands.
 */
public abstract class BinaryLogicOpFilter extends Filter {

    private static final long serialVersionUID = 1L;

    public BinaryLogicOpFilter() {
    }

    /**
     * The array is sized to the list, so an empty list gives a node with no operands. Null entries
     * are kept as they are.
     */
    public BinaryLogicOpFilter(String name, List<Filter> operands) {
        super(name, operands.size());
        for (int i = 0; i < operands.size(); i++) {
            subExpression[i] = operands.get(i);
        }
    }

    public List<Filter> getOperands() {
        // Returns a new modifiable list, so changing it does not change this node.
        return new ArrayList<>(Arrays.asList(subExpression));
    }
}

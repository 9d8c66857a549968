/*
 * Accepts a manipulation only when TypeParameterMatcher matches it against the type I, which is
 * found from the subclass or given explicitly.
 */
package com.weibo.graph.strategy;

import com.weibo.graph.util.TypeParameterMatcher;

public abstract class StrategyInboundManipulationAdapter<I> implements StrategyManipulator {

	private final TypeParameterMatcher messageMatcher;
	
    protected StrategyInboundManipulationAdapter() {
        messageMatcher = TypeParameterMatcher.find(this, StrategyInboundManipulationAdapter.class, "I");
    }
	
    protected StrategyInboundManipulationAdapter(Class<? extends I> inboundManipulation) {
        messageMatcher = TypeParameterMatcher.get(inboundManipulation);
    }

    @Override
    public boolean acceptManipulation(Object manipulation) throws Exception {
        return messageMatcher.match(manipulation);
    }
	
}

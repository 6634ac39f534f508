/*
 * Registers a load-balancing policy named "round_robin" and builds a new RoundRobinLoadBalancer
 * around the helper passed to each newLoadBalancer call. The provider always reports itself as
 * available, with priority 5.
 */
package app.balancer;

import app.rpc.LoadBalancer;
import app.rpc.LoadBalancerProvider;
import app.rpc.NameResolver;

import java.util.Map;

/**
 * Provider for the "round_robin" policy that creates {@link RoundRobinLoadBalancer}s.
 */
public final class RoundRobinProvider extends LoadBalancerProvider {
    /**
     * {@inheritDoc}
     */
    @Override
    public String getPolicyName() {
        return "round_robin";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getPriority() {
        return 5;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LoadBalancer newLoadBalancer(LoadBalancer.Helper helper) {
        return new RoundRobinLoadBalancer(helper);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NameResolver.ConfigOrError parseLoadBalancingConfig(Map<String, ?> rawLoadBalancingPolicyConfig) {
        // The raw policy map is never read, so every call returns a config that wraps the same
        // fixed string.
        return NameResolver.ConfigOrError.fromConfig("no service config");
    }

    public final static int DEFAULT_PRIORITY = 0;
}

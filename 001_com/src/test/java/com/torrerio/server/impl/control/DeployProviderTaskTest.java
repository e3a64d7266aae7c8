package com.torrerio.server.impl.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torrerio.server.commontypes.DeployException;
import com.torrerio.server.commontypes.DeployResult;
import com.torrerio.server.commontypes.DeployRunState;
import com.torrerio.server.commontypes.InstanceDeployInfo;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;

import java.io.IOException;

import org.junit.Test;

/**
 * Redeploying a provider to a member after a workspace update.
 */
public class DeployProviderTaskTest {

    @Test
    public void aFailedInnerProviderDeployClearsTheWorkspaceDeployMark() {
        MemoryConfig config = new MemoryConfig(null);
        ProviderSetting outer = new ProviderSetting("outer");
        outer.innerProviders = new String[] { "inner" };
        config.addProviderSetting(outer);
        config.addProviderSetting(new ProviderSetting("inner"));
        ComponentSetting component = new ComponentSetting();
        component.name = "map";
        component.providers = "outer";
        component.interfaceNames = "rest";
        config.addComponentSetting(component);
        // The member cannot be reached, so the inner provider's deploy fails.
        ConfigureProxy member = new ConfigureProxy("http://127.0.0.1:8090/iserver", "token") {
            @Override
            public synchronized ProviderSetting getProviderSetting(String name) throws IOException {
                throw new IOException("member unreachable");
            }
        };
        DeployTaskExecutor executor = new DeployTaskExecutor();
        executor.setConfigureProxy(member);
        MemberController controller = new MemberController("member");
        InstanceDeployInfo deployed = new InstanceDeployInfo();
        deployed.instanceName = "map/rest";
        deployed.result = DeployResult.SUCCESSFUL;
        deployed.runState = DeployRunState.FINISHED;
        controller.updateInstanceDeployInfo(deployed);

        DeployProviderTask task = new DeployProviderTask(config, member, executor, "outer", null, null);
        task.setCauseByUpdateWorkspace(true);
        task.setMemberController(controller);
        try {
            task.run();
            fail();
        } catch (DeployException expected) {
            // the inner provider's failure
        }

        assertEquals(DeployRunState.FINISHED, controller.getDeployInfo().instanceDeployInfos.get(0).runState);
    }
}

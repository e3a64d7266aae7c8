/*
 * Keeps a name-keyed table of service instances, tracks their status through setting differences
 * and component init callbacks, and reports each change to registered listeners. doUpdate applies
 * an InstancesSettingDifference: it removes dropped instances, marks updated ones as initializing,
 * and adds new ones in initializing state with types read from the current settings in cur. When a
 * component finishes, inited or initedFailed selects the instances whose first name part matches
 * and whose sequence the SequenceValidator accepts, attaches the component and notifies listeners.
 * An instance hands out the container's single shared servlet only while it is enabled and valid.
 */
package com.torrerio.server.master;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.server.api.BeanLifecycleListener;
import com.torrerio.server.api.InstancesSettingUpdater;
import com.torrerio.server.api.SequenceValidator;
import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInterface;
import com.torrerio.server.api.ServiceRequest;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.InstanceName;
import com.torrerio.server.commontypes.InstancesSettingDifference;
import com.torrerio.server.commontypes.Sequence;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.ClassUtils;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ServicesContainerImpl extends DiffDependsUpdater implements BeanLifecycleListener, InstancesSettingUpdater, ServicesContainer {
    private Servlet servlet;
    /**
     * One delegate fans each event out to every listener registered through addListener, so each
     * event is raised by a single call.
     */
    private ServicesContainer.Listener listenerDelegate = SimpleEventHelper.createDelegate(ServicesContainer.Listener.class);
    /**
     * Keyed by full instance name; being concurrent, it lets the filtered views and copies below
     * be taken while other threads change it.
     */
    private ConcurrentMap<String, ServiceInstanceImpl > instances = Maps.newConcurrentMap();
    /**
     * Must be set before inited or initedFailed run, since the instance filter calls it for each
     * name match.
     */
    private SequenceValidator sequenceValidator;

    @Override
    public void init(ServletConfig servletConfig) {
    }

    public void setSequenceValidator(SequenceValidator sequenceValidator) {
        this.sequenceValidator = sequenceValidator;
    }

    @Override
    public void inited(final String name, Object component, Sequence sequence) {
        // filterInstances returns a live filtered view, so the predicate is evaluated as this loop
        // iterates.
        for (ServiceInstanceImpl i : filterInstances(name, sequence)){
            i.setComponent(component);
            // A disabled instance keeps its status and validity, yet listeners are still told it
            // was inited.
            i.setStatusToOKIfEnabled();
            listenerDelegate.onInstanceInited(i);
        }
    }

    @Override
    public void initedFailed(String name, Object component, Sequence sequence) {
        for (ServiceInstanceImpl i : filterInstances(name, sequence)){
            i.setComponent(component);
            i.setStatusTOFailed();
            listenerDelegate.onInstanceInitedFailed(i);
        }
    }

    /**
     * Example: for name X and sequence S, an instance qualifies only if its first name part equals
     * X (StringUtils.equals, so null matches null) and the validator accepts its full name with S;
     * the validator is called only after the name matches.
     */
    private Collection<ServiceInstanceImpl> filterInstances(final String name, final Sequence sequence) {
        return Maps.filterValues(instances, new Predicate<ServiceInstanceImpl>() {
            @Override
            public boolean apply(ServiceInstanceImpl input) {
                return StringUtils.equals(name, input.firstPartOfName())  && validateSequence(input.getName(), sequence);
            }
        }).values();
    }

    @Override
    public void addService(ServiceInstance instance) {
        // The one-argument form treats the instance as ready at once.
        addService(instance, true);
    }

    private boolean validateSequence(String name, Sequence sequence) {
        return sequenceValidator.validate(name, sequence);
    }

    @Override
    protected void doUpdate(InstancesSettingDifference difference) {
        // Applies a difference in a fixed order: removals notify listeners first, then updated
        // names are reset to initializing or created as placeholders, and only then are new
        // instances built.
        removeInstances(difference.removedInstanceNames);
        for (String name : difference.updatedInstanceNames){
            setIniting(name);
        }
        for (InstanceName in : difference.addedInstanceNames){
            ServiceInstanceImpl instance = createInstance(in.name);
            // Each added name needs a component setting under its first part and an interface
            // setting under its second part in cur; a missing entry throws NullPointerException.
            instance.setComponentType(cur.componentSettings.get(in.firstPart).type);
            instance.setInterfaceType(cur.interfaceSettings.get(in.secondPart).type);
            // Added without init, so the instance stays INITIALIZING until inited arrives for its
            // component.
            addService(instance, false);
        }
    }

    private void removeInstances(String[] removedInstanceNames) {
        for (String name : removedInstanceNames){
            remove(name);
        }
    }

    @Override
    public ServiceInstance getService(String name) {
        return instances.get(name);
    }

    @Override
    public void addService(ServiceInstance instance, boolean init) {
        // ServiceInstanceImpl is private to this class, so only instances created here are stored;
        // any other instance is dropped with no event.
        if(!(instance instanceof ServiceInstanceImpl)){
            return;
        }
        ServiceInstanceImpl i = (ServiceInstanceImpl) instance;
        // An instance under an existing name replaces the old one, and no remove event is raised
        // for the old one.
        instances.put(instance.getName(), i);
        listenerDelegate.onAddInstance(i);
        if(init){
            i.setStatusToOKIfEnabled();
            listenerDelegate.onInstanceInited(instance);
        }else {
            i.setStatusToIniting();
        }
    }

    @Override
    public void initService(ServiceInstance instance) {
        // For an instance of this container, init ignores the null config and sets status OK and
        // valid.
        instance.setEnabled(true);
        instance.init(null);
    }

    @Override
    public ServiceInstance removeService(String instanceName) {
        return null;
    }

    public ServiceInstanceImpl remove(String name){
        // Listeners hear of a removal only when the name was present; otherwise null is returned.
        ServiceInstanceImpl instance = instances.remove(name);
        if (instance != null){
            listenerDelegate.onRemoveInstance(instance);
        }
        return instance;
    }

    @Override
    public void service(ServiceRequest request, HttpServletResponse servletResponse) throws ServletException, IOException {

    }

    @Override
    public List<ServiceInstance> getAllInstances() {
        // A snapshot: later additions or removals do not show in the returned list.
        return Collections.unmodifiableList(Lists.newArrayList(instances.values()));
    }

    @Override
    public Map<String, Object> getServlets() {
        Map<String, Object> result = Maps.newHashMap();
        // Every instance name maps to the same servlet, which is null until setServlet is called.
        for (String name : Lists.newArrayList(instances.keySet())) {
            result.put(name, servlet);
        }
        return result;
    }

    @Override
    public void addListener(Listener listener) {
        SimpleEventHelper.addListener(listenerDelegate, listener);
    }

    @Override
    public void removeListener(Listener listener) {
        SimpleEventHelper.removeListener(listenerDelegate, listener);
    }

    @Override
    public void destroyAllInstance() {

    }

    @Override
    public List<String> checkEnabledUpdateAndNotify(boolean checkDisabled, String... names) {
        return null;
    }

    public boolean contains(String name){
        return instances.containsKey(name);
    }

    public void setServlet(Servlet servlet) {
        this.servlet = servlet;
    }

    private ServiceInstanceImpl createInstance(String name) {
        return new ServiceInstanceImpl(name);
    }

    /**
     * Inner rather than static so that getServlet can read the container's shared servlet.
     */
    private class ServiceInstanceImpl implements ServiceInstance{

        private InstanceName instanceName;
        private String componentTypeName;
        private String type;
        private String[] protocols;
        private boolean valid;
        private State status;
        private Object component;
        private boolean enabled = true;
        private Class<?> componentClass;
        /**
         * These start as empty-result mappings and are replaced only when setComponentType finds a
         * Component annotation whose mapping class can be instantiated.
         */
        private NameMapping<Object> nameMapping = NullNameMapping.INSTANCE;
        private DigestMapping<Object> digestMapping = NullDigestMapping.INSTANCE;
        private String interfaceType;

        public ServiceInstanceImpl(String name){
            instanceName = new InstanceName(name);
        }


        public void setStatusToIniting(){
            status = State.INITIALIZING;
        }

        public void setComponent(Object component){
            this.component = component;
        }

        @Override
        public void setCommonComponents(List<Object> commonComponents) {

        }

        @Override
        public void setComponents(List<Object> contentList) {

        }

        @Override
        public List<String> getComponentContentNames() {
            return nameMapping.getNames(component);
        }

        /**
         * Returns one digest per name in the same order; e.g. names a and b give a two-element
         * array, with an empty string wherever the mapping has no digest or throws.
         */
        @Override
        public String[] getComponentContentDigests(List<String> names) {
            String[] digests = new String[names.size()];
            for (int i = 0; i < digests.length; i++) {
                digests[i] = digestMapping.getDigest(component, names.get(i));
            }
            return digests;
        }

        @Override
        public void service(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws ServletException, IOException {

        }

        @Override
        public String getName() {
            return this.instanceName.name;
        }

        @Override
        public Servlet getServlet() {
            // valid is set only by setStatusToOKIfEnabled or init.
            return isEnabled() && isValied() ? servlet : null;
        }

        @Override
        public void setEnabled(boolean enabled) {
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }

        @Override
        public void setServiceInterface(ServiceInterface serviceInterface) {

        }

        @Override
        public void dispose() {

        }

        @Override
        public String getInterfaceType() {
            return interfaceType;
        }

        @Override
        public void setInterfaceType(String interfaceTypeName) {
            this.interfaceType = interfaceTypeName;
            // Protocols are taken from the interface class when it loads; otherwise the previous
            // protocols are kept.
            Class<?> interfaceClass = ClassUtils.forName(this.interfaceType);
            if (interfaceClass != null){
                setProtocol(ServerImplTool.getProtocolsFromInterfaceClass(interfaceClass));
            }
        }

        @Override
        public String getComponentType() {
            return componentTypeName;
        }

        @Override
        public void setComponentType(String type) {
            this.componentTypeName = type;
            // When the class does not load, only the type name is stored, and type and the
            // mappings are left as they were.
            componentClass = ClassUtils.forName(this.componentTypeName);
            if (componentClass != null){
                this.type = ServerImplTool.getComponentType(componentClass);
                Component componentAnnotation = Tool.getAnnotation(componentClass, Component.class);
                if (componentAnnotation != null) {
                    Class<? extends NameMapping> nameMappingClass = componentAnnotation.nameMapping();
                    if (nameMappingClass != null) {
                        // The annotation's mapping classes are instantiated once here and wrapped
                        // so their nulls and runtime exceptions do not reach callers; a null
                        // instance keeps the current mapping.
                        NameMapping mapping = Tool.safeNewInstance(nameMappingClass);
                        if (mapping != null) {
                            nameMapping = new NameMappingWrapper(mapping);
                        }
                    }
                    Class<? extends DigestMapping> digestMappingClass = componentAnnotation.digestMapping();
                    if (digestMappingClass != null) {
                        DigestMapping mapping = Tool.safeNewInstance(digestMappingClass);
                        if (mapping != null) {
                            digestMapping = new DigestMappingWrapper(mapping);
                        }
                    }
                }
            }
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public void setType(String type) {
            this.type = type;
        }

        @Override
        public String[] getProtocol() {
            // Copies in both directions so callers cannot change the stored array; null or empty
            // becomes the shared empty array.
            return ArrayUtils.isEmpty(protocols) ? ArrayUtils.EMPTY_STRING_ARRAY : ArrayUtils.clone(protocols);
        }

        @Override
        public void setProtocol(String[] protocols) {
            this.protocols = ArrayUtils.isEmpty(protocols) ? ArrayUtils.EMPTY_STRING_ARRAY : ArrayUtils.clone(protocols);
        }

        @Override
        public Object getComponent() {
            return component;
        }

        @Override
        public boolean isComponent() {
            return true;
        }

        @Override
        public String firstPartOfName() {
            return instanceName.firstPart;
        }

        @Override
        public String interfaceName() {
            return instanceName.secondPart;
        }

        @Override
        public String interfaceType() {
            return interfaceType;
        }

        @Override
        public String componentType() {
            return componentTypeName;
        }

        @Override
        public boolean isValied() {
            return valid;
        }

        @Override
        public State status() {
            return status;
        }

        @Override
        public void setStatusTOFailed() {

        }

        public void setStatusToOKIfEnabled(){
            if (this.enabled){
                status = State.OK;
                valid = true;
            }
        }

        @Override
        public boolean init(ServletConfig servletConfig) {
            this.status = State.OK;
            this.valid = true;
            return true;
        }

        public void setIniting(){
            this.status = State.INITIALIZING;
        }
    }

    /**
     * Marks a name as initializing, first creating an untyped placeholder, with an add event, when
     * tryCast gives null for that name.
     */
    public void setIniting(String instanceName){
        ServiceInstanceImpl ser = ClassUtils.tryCast(instances.get(instanceName), ServiceInstanceImpl.class);
        if(ser == null){
            ser = new ServiceInstanceImpl(instanceName);
            addService(ser, false);
        }
        ser.setIniting();
    }

    /**
     * Turns a null result or a RuntimeException from the component's mapping into an empty list.
     */
    private static class NameMappingWrapper implements NameMapping<Object>{
        NameMapping<Object> delegate;
        public NameMappingWrapper(NameMapping<Object> delegate) {
            this.delegate = delegate;
        }

        @Override
        public List<String> getNames(Object storage) {
            try{
                List<String> names = delegate.getNames(storage);
                return (names == null) ? Collections.<String>emptyList() : names;
            }catch (RuntimeException e){
                return Collections.emptyList();
            }
        }
    }

    /**
     * Shared default used until a mapping is configured; it returns an empty list for any storage.
     */
    private static class NullNameMapping implements NameMapping<Object> {
        static NullNameMapping INSTANCE = new NullNameMapping();

        @Override
        public List<String> getNames(Object storage) {
            return Collections.emptyList();
        }
    }
    /**
     * Turns a null digest or a RuntimeException into an empty string, the same value
     * NullDigestMapping returns for every name.
     */
    private static class DigestMappingWrapper implements DigestMapping<Object>{
        private DigestMapping<Object> delegate;

        DigestMappingWrapper(DigestMapping<Object> delegate) {
            this.delegate = delegate;
        }

        @Override
        public String getDigest(Object storage, String name) {
            try {
                String digest = delegate.getDigest(storage, name);
                return (digest == null) ? "" : digest;
            } catch (RuntimeException e) {
                return "";
            }
        }
    }

    private static class NullDigestMapping implements DigestMapping<Object>{
        static NullDigestMapping INSTANCE = new NullDigestMapping();
        @Override
        public String getDigest(Object storage, String name) {
            return "";
        }
    }
}

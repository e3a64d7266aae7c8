/*
 * Turns domain component beans into REST resource configurations by reflecting over their public
 * methods. loadResource takes the beans either straight from the bean map or, when a config path
 * is set, from an XML file that names each component's bean, URL path and extension encoder,
 * decoder and action-handler beans. Each chosen bean goes through addDomainMethods, which builds
 * one DomainResourceConfig per public non-void method not inherited unchanged from Object. The
 * private predicates classify each method to pick its resource ID. Except on its early returns,
 * loadResource ends by appending one result-resource config, and the config-ID counter is shared
 * by all calls on the same instance.
 */
package com.torrerio.services.rest.util;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 领域构件资源查找类
 */
public class DomainResourceFinder implements ResourceFinder {
	private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

	/**
	 * The logger resolves message keys through a cal10n conveyor bound to the JVM default locale
	 * when the class loads.
	 */
	private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
	private static LocLogger logger = locLoggerFactory.getLocLogger(DomainResourceFinder.class);
	/**
	 * Log texts below are built from message keys looked up through this manager, created for
	 * "resource/rest".
	 */
	private ResourceManager resourceManager = new ResourceManager("resource/rest");
	private static final String domainConfigIdPrefix = "domainConfig";
	private static final String domainArithmeticResourceImpl = "com.torrerio.services.rest.resources.impl.DomainArithmeticResource";
	private static final String domainComponentsPath = "/domainComponents/";
	/**
	 * Suffix for the next config ID. It is an instance counter that is never reset, so a second
	 * loadResource call on the same finder goes on from where the first stopped (domainConfig0,
	 * domainConfig1, ...).
	 */
	private int domainConfigCount = 0;
	private String domainComponentConfigPath;
	/**
	 * Bean name to bean instance. It is a raw Map, and in the no-file mode its keys are cast to
	 * String.
	 */
	private Map domainBeanMap;// 存储所有领域构件的bean

	public int getDomainConfigCount() {
		return domainConfigCount;
	}

	/**
	 * @param domainBeanMap
	 *            the domainBeanMap to set
	 */
	public void setDomainBeanMap(Map domainBeanMap) {
		this.domainBeanMap = domainBeanMap;
	}

	/**
	 * @return the domainComponentConfigPath
	 */
	public String getDomainComponentConfigPath() {
		return domainComponentConfigPath;
	}

	/**
	 * @param domainComponentConfigPath
	 *            the domainComponentConfigPath to set
	 */
	public void setDomainComponentConfigPath(String domainComponentConfigPath) {
		this.domainComponentConfigPath = domainComponentConfigPath;
	}

	/**
	 * With a config path, loadResource reads the XML file and uses the map only to look up the
	 * beans that the file names.
	 */
	public DomainResourceFinder(String domainComponentConfigPath, Map domainBeanMap) {
		this.domainComponentConfigPath = domainComponentConfigPath;
		this.domainBeanMap = domainBeanMap;
	}

	/**
	 * Without a path, loadResource registers every entry of the map.
	 */
	public DomainResourceFinder(Map domainBeanMap) {
		this.domainBeanMap = domainBeanMap;
	}

	/**
	 * Returns null when neither a path nor a map is set, or when the file is found neither on the
	 * classpath nor on disk. Returns the list without the result resource when the document has no
	 * components element.
	 */
	@Override
	public ResourceConfigList loadResource() {
		ResourceConfigList domainResourceConfigs = new ResourceConfigList();
		if (domainComponentConfigPath == null) {// 如果没有配置文件，使用域构件bean列表中的bean注册
			if (domainBeanMap == null)
				// 如果domainBeanMap为空则返回null
				return null;

			Iterator domianBeanIterator = domainBeanMap.entrySet().iterator();
			while (domianBeanIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) domianBeanIterator.next();
				// The key serves as both the bean name and the component path, and no extension
				// beans are attached in this mode.
				String id = (String) (entry.getKey());
				Object domainInstance = entry.getValue();
				addDomainMethods(domainInstance, id, null, null, null,
						id, domainResourceConfigs);
			}
		} else {
			
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = null;
			Document doc = null;
			try {
				// 禁止解析外部实体
				docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				docBuilder = docFactory.newDocumentBuilder();
				// 加载配置文件
				InputStream fileStream = Thread.currentThread().getContextClassLoader()
						.getResourceAsStream(this.domainComponentConfigPath);
				// The classpath lookup through the context class loader comes first. Only when it
				// finds nothing is the same string tried as a file-system path.
				if (fileStream == null) {

					File file = new File(domainComponentConfigPath);
					if (!file.exists()) {
						logger.warn(resourceManager.getMessage("resourseFile.fromClassPath.notFound", domainComponentConfigPath));
						return null;
					}
					try {
						doc = docBuilder.parse(new FileInputStream(file));
					} catch (FileNotFoundException e) {
						return null;
					}

				} else {
					doc = docBuilder.parse(fileStream);
				}
			} catch (Exception e) {
				// Any parser setup or parse error is only logged. doc stays null, so no component
				// configs are added, but the result resource below still is.
				logger.warn(resourceManager.getMessage("DomainResourceFinder.loadResource.parseDocument.failed", e.getMessage()));
			}

			// Expected layout: root element, then components, then component elements, each with
			// componentPath, componentBeanName and three optional extension children.
			if (doc != null && doc.hasChildNodes()) {
				Element rootElement = doc.getDocumentElement();
				Node componentsNode = null;
				if (rootElement != null && rootElement.hasChildNodes()) {
					componentsNode = XMLTool.getChildNode(rootElement, "components");// 获得配置文件中所有的components节点
				}

				if (componentsNode == null)
					return domainResourceConfigs;

				Node[] domainComponentNodes = XMLTool.getChildNodes(componentsNode, "component");// 领域构件节点数组
				if (domainComponentNodes != null && domainComponentNodes.length > 0) {
					for (int i = 0; i < domainComponentNodes.length; i++) {
						Node domainComponentNode = domainComponentNodes[i];
						if (domainComponentNode == null || !domainComponentNode.hasChildNodes())
							continue;

						Node componentPathNode = XMLTool.getChildNode(domainComponentNode, "componentPath");
						Node componentBeanNameNode = XMLTool.getChildNode(domainComponentNode, "componentBeanName");
						String extensionEncoderBeanNamesText = getChildText(domainComponentNode, "extensionEncoderBeanNames");
						String extensionDecoderBeanNamesText = getChildText(domainComponentNode, "extensionDecoderBeanNames");
						String extensionHttpActionHandlerBeanNameText = getChildText(domainComponentNode,
								"extensionHttpActionHandlerBeanName");

						String[] extensionEncoderBeanNames = null, extensionDecoderBeanNames = null;
						String componentPath = null;
						String componentBeanName = null;
						// Starts as the raw text so that an empty element still yields "" rather
						// than null. Non-empty text is trimmed below.
						String extensionHttpActionHandlerBeanName = extensionHttpActionHandlerBeanNameText;

						if (componentPathNode != null && componentPathNode.hasChildNodes())
							componentPath = componentPathNode.getTextContent();
						if (componentBeanNameNode != null && componentBeanNameNode.hasChildNodes())
							componentBeanName = componentBeanNameNode.getTextContent();

						// A comma list such as " enc1, enc2 " becomes {"enc1","enc2"}.
						if (extensionEncoderBeanNamesText != null && !extensionEncoderBeanNamesText.equals(""))
							extensionEncoderBeanNames = parseNames(extensionEncoderBeanNamesText);
						if (extensionDecoderBeanNamesText != null && !extensionDecoderBeanNamesText.equals(""))
							extensionDecoderBeanNames = parseNames(extensionDecoderBeanNamesText);
						if (extensionHttpActionHandlerBeanNameText != null && !extensionHttpActionHandlerBeanNameText.equals(""))
							extensionHttpActionHandlerBeanName = extensionHttpActionHandlerBeanNameText.trim();

						try {

							// A component whose bean name is absent from the map, or that has no
							// componentBeanName element, is skipped without a log entry.
							Object domainInstance = domainBeanMap.get(componentBeanName);// 得到域构件实例
							if (domainInstance == null)
								continue;

							addDomainMethods(domainInstance, componentBeanName, extensionDecoderBeanNames, extensionEncoderBeanNames,
									extensionHttpActionHandlerBeanName, componentPath, domainResourceConfigs);
						} catch (Exception e) {
							// A failure in one component is logged and the loop moves on, so the
							// other components are still registered.
							logger.warn(resourceManager.getMessage("DomainResourceFinder.loadResource.loadDomainResource.failed", e.getMessage()));
							continue;
						}

					}
				}
			}
		}
		// One shared resource for method results. Its URL adds {domainArithResultID} below the
		// per-method template "/domainComponents/{componentPath}/{domianResourceID}".
		ResourceConfig resultConfig = new ResourceConfig();
		resultConfig.setConfigID("domainResourceResult");
		resultConfig.setResourceImpl("com.torrerio.services.rest.resources.impl.DomainArithResultResource");
		String urlTemplate = domainComponentsPath
				+ "{componentPath}/{domianResourceID}" + "/{domainArithResultID}";// 定义结果资源（集合）的url模板
		List<String> urlTemplates = new ArrayList<String>();
		String tempUrlTemplate = urlTemplate.trim();
		urlTemplates.add(tempUrlTemplate);
		// The template as built ends in "}", so only the one template is added. The ".{postfix}"
		// variant applies only to a template that ends in literal text.
		if (!tempUrlTemplate.endsWith("}"))
			urlTemplates.add(tempUrlTemplate + ".{postfix}");
		resultConfig.setUrlTemplates(urlTemplates);
		domainResourceConfigs.add(resultConfig);
		return domainResourceConfigs;
	}

	/**
	 * 将逗号分隔的名称文本拆分为去除首尾空白的名称数组
	 * 
	 * @param namesText
	 * @return
	 */
	private String[] parseNames(String namesText) {
		// Splits on commas and trims each part: " a, b ,c " gives {"a","b","c"}. Inner empty parts
		// stay as "" ("a,,b" gives {"a","","b"}), while String.split drops trailing ones.
		String trimedNames = namesText.trim();
		String[] names = trimedNames.split(",");
		for (int i = 0; i < names.length; i++) {
			names[i] = names[i].trim();
		}
		return names;
	}

	/**
	 * 获得指定名称子节点的文本内容
	 * 
	 * @param parentNode
	 * @param childNodeName
	 * @return
	 */
	private String getChildText(Node parentNode, String childNodeName) {
		// Returns null when either argument is null, the child is missing, or the child has no
		// child nodes, as with an empty element. Otherwise it returns the child's full text
		// content, untrimmed.
		String text = null;
		if (parentNode == null || childNodeName == null)
			return text;
		Node child = XMLTool.getChildNode(parentNode, childNodeName);
		if (child != null && child.hasChildNodes())
			text = child.getTextContent();
		return text;
	}

	/**
	 * 判断方法是否是Object类中的方法
	 * 
	 * @param method
	 * @return
	 */
	private boolean isObjectMethod(Method method) {
		if (method == null)
			return false;
		boolean result = false;
		// Method.equals compares declaring class, name, parameter and return types. Only methods
		// inherited unchanged from Object match, so a domain class's own toString override is not
		// filtered out.
		Method[] objectMethods = Object.class.getMethods();
		for (int i = 0; i < objectMethods.length; i++) {
			if (objectMethods[i].equals(method)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 判断方法的参数是否都是简单参数（基本类型或String）
	 * 
	 * @param method
	 * @return
	 */
	private boolean hasSimpleParameters(Method method) {
		boolean simpleMethod = true;
		// A method with no parameters counts as simple. Wrapper types such as Integer, arrays and
		// any other class make it non-simple.
		Class[] methodParameterClasses = method.getParameterTypes();
		if (methodParameterClasses != null) {
			for (int i = 0; i < methodParameterClasses.length; i++) {
				Class parameterClass = methodParameterClasses[i];

				if (!parameterClass.isPrimitive() && !parameterClass.equals(String.class))
					return false;
			}
		}
		return simpleMethod;
	}

	/**
	 * 判断域函数是否为属性的getter或者setter方法
	 * 
	 * @param method
	 * @return
	 */
	private boolean isGetterOrSetter(Method method) {
		boolean isGetterOrSetter = false;
		String methodName = method.getName();
		// Only the name prefix and parameter count are checked: "get" with no parameters, or "set"
		// with exactly one. addDomainMethods has already dropped void methods, so only setters
		// that return a value reach this.
		if (methodName.startsWith("get")) {
			Class[] getterMethodParameters = method.getParameterTypes();
			if (getterMethodParameters == null || getterMethodParameters.length == 0)
				isGetterOrSetter = true;
		} else if (methodName.startsWith("set")) {
			Class[] setterMethodParameters = method.getParameterTypes();
			if (setterMethodParameters != null && setterMethodParameters.length == 1)
				isGetterOrSetter = true;
		}
		return isGetterOrSetter;
	}

	/**
	 * 判断同名域函数是否有重载函数
	 * 
	 * @param methodName
	 * @param domainObjectClass
	 * @return
	 */
	public boolean isPolymorphiomMethod(String methodName, Class domainObjectClass) {
		boolean isPolymorphiomMethod = false;
		int methodNameCount = 0;
		// Counts public methods with this name, inherited ones included, ignoring those matched by
		// isObjectMethod. Two or more, such as add(int,int) and add(int,int,int), mark the name as
		// overloaded.
		Method[] methods = domainObjectClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			if (isObjectMethod(methods[i]))
				continue;
			String name = methods[i].getName();
			if (methodName.equals(name)) {
				methodNameCount += 1;
			}
		}
		if (methodNameCount >= 2)
			isPolymorphiomMethod = true;
		return isPolymorphiomMethod;
	}

	/**
	 * 将域构件实例中，函数动词方法添加到列表中
	 */
	private void addDomainMethods(Object domainInstance, String domainInstanceBeanName, String[] decoderNames,
			String[] encoderNames, String actionHandlerName, String componentPath, ResourceConfigList resList) {
		Class domainObjectClass = domainInstance.getClass();
		// getMethods lists only public methods, inherited ones included, in no specified order.
		// That order is also the order in which config IDs are handed out for a bean.
		Method[] methods = domainObjectClass.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			String methodName;
			if (isObjectMethod(method))
				continue;

			// A config is built for every candidate but added only for non-void methods, so void
			// methods use up no ID.
			DomainResourceConfig config = new DomainResourceConfig();
			config.setExtensionDecoderBeanNames(decoderNames);
			config.setExtensionEncoderBeanNames(encoderNames);
			config.setExtensionHttpActionHandlerBeanName(actionHandlerName);
			// Methods whose parameters are all primitive or String take this branch. Any other
			// parameter type takes the collection branch below, which gives a "Results" ID.
			if (!method.getReturnType().equals(Void.TYPE)) {
				if (hasSimpleParameters(method)) {
					// 目前只处理有简单参数的方法,且返回值不是void类型的
					config.setSimapleMethod(true);
					config.setConfigID(domainConfigIdPrefix + domainConfigCount++);
					config.setDomainInstanceBeanName(domainInstanceBeanName);
					config.setDomianPath(componentPath);
					config.setDomainMethod(method);
					config.setResourceType(ResourceType.DomainArithmeticResource);
					config.setResourceImpl(domainArithmeticResourceImpl);
					String urlTemplateString = domainComponentsPath
							+ "{componentPath}/{domianResourceID}";// 定义域构件资源的url模板
					List<String> urlTemplates = new ArrayList<String>();
					urlTemplates.add(urlTemplateString.trim());
					config.setUrlTemplates(urlTemplates);
					methodName = method.getName();
					// Getter and setter IDs become the property name: "getTotalCount" gives 'T'
					// lowercased plus "otalCount", which is "totalCount". The length check keeps
					// charAt(3) in range for a bare "get" or "set".
					if (isGetterOrSetter(method) && method.getName().length() > 3) {
						// 名称处理成属性名
						String fullName = method.getName();
						char propertyNameFirstChar = fullName.charAt(3);// 以get或set打头的属性名的首字母
						String lastPart = fullName.substring(4);// 剩余的部分
						propertyNameFirstChar = Character.toLowerCase(propertyNameFirstChar);
						config.setDomainResourceID(propertyNameFirstChar + lastPart);
					} else if (isPolymorphiomMethod(methodName, domainInstance.getClass())) {
						// 重载函数，名称处理成函数名+Result+_参数个数
						config.setPolymorphiomMethod(true);
						// Overloads get the parameter count appended: add(int,int) becomes
						// "addResult_2" and add(int,int,int) becomes "addResult_3".
						String idName = method.getName() + "Result";
						int parameterCount = method.getParameterTypes().length;
						config.setDomainResourceID(idName + "_" + parameterCount);
					} else {
						// A method with a unique name, such as sum, becomes "sumResult".
						config.setPolymorphiomMethod(false);
						config.setDomainResourceID(method.getName() + "Result");// 函数名+Result
					}
					String[] para = { config.getDomainInstanceBeanName(), config.getDomainMethod().getName(),
							config.getDomainResourceID() };
					logger.debug(resourceManager.getMessage("DomainResourceFinder.addResourceConfigs.mappedDomainComponentMethod", para));
				} else {
					// A non-simple method such as query(Map) gives "queryResults". Overloads share
					// that ID in this branch, and only the polymorphiom flag set below marks them.
					methodName = method.getName();
					methodName += "Results";// 集合名一律加"Results"
					config.setSimapleMethod(false);
					config.setConfigID(domainConfigIdPrefix + domainConfigCount++);
					config.setDomainInstanceBeanName(domainInstanceBeanName);
					config.setDomianPath(componentPath);
					config.setDomainMethod(method);
					config.setDomainResourceID(methodName);
					config.setResourceType(ResourceType.DomainArithmeticResource);
					config.setResourceImpl(domainArithmeticResourceImpl);
					String urlTemplateString = domainComponentsPath
							+ "{componentPath}/{domianResourceID}";// 定义域构件资源的url模板
					List<String> urlTemplates = new ArrayList<String>();
					urlTemplates.add(urlTemplateString.trim());
					config.setUrlTemplates(urlTemplates);
					if (isPolymorphiomMethod(method.getName(), domainInstance.getClass()))
						// 存在同名的重载函数
						config.setPolymorphiomMethod(true);
					else
						config.setPolymorphiomMethod(false);
					String[] para = { config.getDomainInstanceBeanName(), config.getDomainMethod().getName(),
							config.getDomainResourceID() };
					logger.debug(resourceManager.getMessage("DomainResourceFinder.addResourceConfigs.mappedDomainComponentMethod", para));
				}
				resList.add(config);
			}
		}

	}

}

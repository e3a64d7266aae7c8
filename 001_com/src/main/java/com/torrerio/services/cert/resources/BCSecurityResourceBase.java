/*
 * Serves REST operations on blockchain user certificates and admin certificates, backed by the
 * shared BlockchainManager instance. Subclasses supply the subject type, the request entity and
 * file deletion. processRequest then branches first on subject type and then on HTTP method to
 * list, fetch, alter, add or remove certificates. GET results are converted into response objects,
 * and a single user-certificate fetch is first enriched with name-to-users and name-to-YAML maps
 * gathered from related certificates. Helpers read certificate files as bytes, parse YAML files
 * into maps, resolve subject names from request attributes and fill the template variable map.
 */
package com.torrerio.services.cert.resources;

import com.torrerio.server.common.MetaInfoContainer;
import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCAdminCertResponse;
import com.torrerio.services.cert.BCCertPostRequestType;
import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.BCUserCertResponse;
import com.torrerio.services.cert.BCUserCertUpdate;
import com.torrerio.services.cert.BlockChainSubjectType;
import com.torrerio.services.cert.BlockchainManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.RestContext;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.resources.ResourceBase;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.CharacterSet;
import org.restlet.data.Method;
import org.restlet.data.Reference;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * <p>
 * Title: BCSecurityResourceBase.java
 * </p>
 * <p>
 * Description: REST 证书操作的基础类
 * </p>
 */
public abstract class BCSecurityResourceBase extends ResourceBase {

	private int maxFileSize = 100 * 1024 * 1024;

	String certCachePath = "blockchaincache/certs/";

	long createdTime = System.currentTimeMillis();

	protected static final String BCUSERCERTPARAMNAME = "userCertName";

	protected static final String BCADMINCERTPARAMNAME = "adminCertName";

	public Map<String, Object> bcCertFile = new HashMap<String, Object>();

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.rest.SecurityResource");

	/**
	 * Singleton manager that every branch of processRequest delegates to; isResourceExist reports
	 * existence purely on whether this is non-null.
	 */
	protected BlockchainManager securityManager = BlockchainManager.getInstance();

	private boolean initialized = false;

	/**
	 * 构造资源对象
	 * @param context
	 *            resource构造的上下文
	 * @param request
	 *            resource 的请求
	 * @param response
	 *            resource 的响应
	 * 
	 */
	public BCSecurityResourceBase(Context context, Request request,
			Response response) {
		// Reads the entity as text and resolves the resource ID up front; any exception from
		// either call is discarded, so construction is not aborted by a bad entity or ID.
		super(context, request, response);
		try {
			request.getEntityAsText();
			this.getResourceID();
		} catch (Exception e) {
		}

	}

	/**
	 * 资源是否存在 
	 * 
	 * @return 如果资源存在，返回true；否则返回false
	 */
	@Override
	public boolean isResourceExist() {
		if (getSecurityManager() != null) {
			return true;
		}
		return false;

	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		return null;
	}

	@Override
	public Object getResourceContent() {
		return null;
	}

	public boolean isUpdate() {
		return false;
	}

	/**
	 * The resource argument is ignored; PUT handling takes its data from getRequestEntityObject
	 * inside processRequest, with isListResource false.
	 */
	public void update(Object resource) throws HttpException {
		processRequest(Method.PUT, false);
	};

	/**
	 * 处理请求
	 * 
	 * @param method
	 *            请求的方法
	 * @param isListResource
	 *            是否是列出列表信息
	 * @return 范围对象
	 */
	@SuppressWarnings("unchecked")
	protected Object processRequest(Method method, boolean isListResource) {
		Object result = null;
		BlockchainManager securityManager = getSecurityManager();
		BlockChainSubjectType subjectType = getSubjectType();
		// In this class getRequestEntityObject returns null, so reqObj is only non-null when a
		// subclass overrides it; HttpException is unchecked here because this method declares no
		// throws.
		Object reqObj = getRequestEntityObject();
		if (BlockChainSubjectType.BCUSERCERT.equals(subjectType) || BlockChainSubjectType.BCUSERCERTUPDATE.equals(subjectType)) {// BCUserCert
			String userCertName = null;
			// The name taken from the URL attribute wins over the name inside the entity; the
			// entity is only consulted when the attribute is absent.
			if (getSubjectName(BCUSERCERTPARAMNAME) != null) {
				userCertName = getSubjectName(BCUSERCERTPARAMNAME);
			} else if (reqObj != null) {
				userCertName = ((BCUserCert) reqObj).name;
			}
			Object userCertList = null;
			BCUserCert userCert = null;
			// A list or map entity is kept as-is and never cast, so a GET with such an entity
			// simply echoes it back instead of querying the manager.
			if (reqObj instanceof List<?> || reqObj instanceof Map<?, ?>) {
				userCertList = reqObj;
			} else {
				userCert = (BCUserCert) reqObj;
			}

			if (Method.GET.equals(method)) {
				if (userCertList != null) {
					result = userCertList;
				} else {
					if (isListResource) {
						// The list form converts each stored certificate directly, without the
						// sibling mapping enrichment that the single-certificate branch below
						// performs.
						List<BCUserCert> userCerts = securityManager
								.getAllBCUserCert();
						List<BCUserCertResponse> bcUserCertResponses = new ArrayList<BCUserCertResponse>();
						for (BCUserCert bcUserCert : userCerts) {
							BCUserCertResponse bcUserCertResponse = bcUserCertTransferBCUserCertResponse(bcUserCert);
							bcUserCertResponses.add(bcUserCertResponse);
						}
						result = bcUserCertResponses;
					} else {
						// For a single certificate the stored object is enriched with
						// userCertMapping and certKVMapping before conversion; an unknown name
						// yields null from the converter.
						result = bcUserCertTransferBCUserCertResponse(getUserCertMappingAndCertKVMappingByBCUserCert(securityManager
								.getBCUserCert(userCertName)));
					}

				}

			} else if (Method.PUT.equals(method)) {
				// BCUSERCERTUPDATE requests also arrive here, so their entity is treated as a
				// BCUserCert as well.
				securityManager.alterBCUserCert(userCertName, userCert);

			} else if (Method.POST.equals(method)) {
				getCertPostRequestType();

				PostResult post = new PostResult();
				// With no entity the PostResult is returned with childID and childUrl unset;
				// otherwise the child URL is the remaining URL plus "/" plus the certificate name.
				if (userCert != null) {
					securityManager.addBCUserCert(userCert);
					post.childID = userCert.name;
					post.childUrl = getRemainingURL() + "/" + userCert.name;
				}
				result = post;
			} else if (Method.DELETE.equals(method)) {
				securityManager.removeBCUserCert(userCertName);
			}
		} else if (BlockChainSubjectType.BCADMINCERT.equals(subjectType)) {
			String adminCertName = null;
			if (getSubjectName(BCADMINCERTPARAMNAME) != null) {
				adminCertName = getSubjectName(BCADMINCERTPARAMNAME);
			} else if (reqObj != null) {
				adminCertName = ((BCAdminCert) reqObj).name;
			}
			// Unlike the user branch there is no list or map check, so the entity must be a
			// BCAdminCert or null.
			BCAdminCert adminCert = (BCAdminCert) reqObj;

			if (Method.GET.equals(method)) {
				if (isListResource) {
					List<BCAdminCert> adminCerts = securityManager
							.getAllBCAdminCert();
					List<BCAdminCertResponse> bcAdminCertResponses = new ArrayList<BCAdminCertResponse>();
					for (BCAdminCert bcAdminCert : adminCerts) {
						BCAdminCertResponse bcAdminCertResponse = null;
						bcAdminCertResponse = bcAdminCertTransferBCAdminCertResponse(bcAdminCert);
						bcAdminCertResponses.add(bcAdminCertResponse);
					}
					result = bcAdminCertResponses;
				} else {
					BCAdminCert bcAdminCert = securityManager
							.getBCAdminCert(adminCertName);
					BCAdminCertResponse bcAdminCertResponse = null;
					bcAdminCertResponse = bcAdminCertTransferBCAdminCertResponse(bcAdminCert);
					result = bcAdminCertResponse;
				}
			} else if (Method.PUT.equals(method)) {
				securityManager.alterBCAdminCert(adminCertName, adminCert);
			} else if (Method.POST.equals(method)) {
				getCertPostRequestType();
				// If adding fails, the already stored certificate file is removed through the
				// subclass deleteFile before the failure is rethrown as IllegalArgumentException
				// whose message says the admin certificate already exists.
				try {
					if (adminCert != null) {
						securityManager.addBCAdminCert(adminCert);
					}
				} catch (Exception e) {
					if (adminCert != null) {
						deleteFile(adminCert.filePath);
					}
					throw new IllegalArgumentException("管理证书" + adminCert.name + "已存在");
				}
				PostResult postResult = new PostResult();
				if (adminCert != null) {
					postResult.childID = adminCert.name;
					postResult.childUrl = getRemainingURL() + "/"
							+ adminCert.name;
				}
				result = postResult;
			} else if (Method.DELETE.equals(method)) {
				securityManager.removeBCAdminCert(adminCertName);
			}
		} else {
			// Any subject type other than the three handled above is rejected with HTTP 500.
			throw new HttpException(500, "subject " + subjectType
					+ " does not exist");
		}
		return result;
	}

	/**
	 * 以二进制形式读取成员证书文件
	 * 
	 */
	protected byte[] getCertFileByte(String filePath) throws IOException {
		byte[] byteArr = null;
		FileInputStream in = null;
		try {
			in = new FileInputStream(new File(filePath));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies the file in 1024-byte chunks into memory; a 2500-byte file takes three reads
			// of 1024, 1024 and 452 bytes.
			byte[] buffer = new byte[1024];
			int i = 0;
			while ((i = in.read(buffer)) != -1) {
				out.write(buffer, 0, i);
			}
			byteArr = out.toByteArray();
			return byteArr;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return byteArr;
	}

	// 通过BCusercert对象，封装usercertMapping
	protected BCUserCert getUserCertMappingAndCertKVMappingByBCUserCert(
			BCUserCert bcUserCert) {
		// Mutates and returns the same object; null input is returned unchanged.
		if (bcUserCert != null) {
			Map<String, String[]> userCertMapping = new HashMap<String, String[]>();
			Map<String, Object> certKVMapping = new HashMap<String, Object>();
			// parentCertName 不为空时，收集同一父证书、通道和链码下的所有证书；否则只映射该证书自身
			if (bcUserCert.getParentCertName() != null
					&& !bcUserCert.getParentCertName().equals("")) {
				String parentCertName = bcUserCert.getParentCertName();
				String channels = bcUserCert.getChannels();
				String chaincodes = bcUserCert.getChaincodes();
				// Scans every stored user certificate; a cert is included only when its parent,
				// channels and chaincodes equal this cert's and its status differs from the
				// excluded marker string. Example: this cert (P, c1, cc1) with stored B (P, c1,
				// cc1) and C (P, c2, cc1) maps B, and this cert itself if stored, but not C.
				List<BCUserCert> certs = securityManager.getAllBCUserCert();
				for (BCUserCert cert : certs) {
					if (cert.parentCertName != null && cert.channels != null
							&& cert.chaincodes != null) {
						if (cert.parentCertName.equals(parentCertName)
								&& cert.channels.equals(channels)
								&& cert.chaincodes.equals(chaincodes)
								&& !cert.status.equals("flase")) {
							userCertMapping.put(cert.name,
									cert.users);
							// The setters run only inside a match, so when no stored cert matches,
							// both mappings on bcUserCert keep their previous values rather than
							// becoming empty maps.
							bcUserCert.setUserCertMapping(userCertMapping);
							// Each matched cert's YAML file is parsed and stored under its name; a
							// missing file yields a null value for that name.
							Map<String, Object> yamlContent = yamlConvertToJson(cert.filePath);
							certKVMapping.put(cert.name, yamlContent);
							bcUserCert.setCertKVMapping(certKVMapping);
						}
					}
				}
			} else {
				userCertMapping.put(bcUserCert.name,
						bcUserCert.users);
				bcUserCert.setUserCertMapping(userCertMapping);
				Map<String, Object> yamlContent = yamlConvertToJson(bcUserCert.filePath);
				certKVMapping.put(bcUserCert.name, yamlContent);
				bcUserCert.setCertKVMapping(certKVMapping);
			}
		}
		return bcUserCert;
	}

	/**
	 * 把bcAdminCert类型转换为BCAdminCertResponse类型并返回。
	 * 
	 */
	protected BCAdminCertResponse bcAdminCertTransferBCAdminCertResponse(
			BCAdminCert bcAdminCert) {
		// Returns null for null input; otherwise copies fields one by one, sharing the same
		// collection references rather than copying them.
		BCAdminCertResponse result = new BCAdminCertResponse();
		if (bcAdminCert != null) {
			result.name = bcAdminCert.name;
			result.isAdmin = bcAdminCert.isAdmin;
			result.bcUserCerts = bcAdminCert.bcUserCerts;
			result.chaincodes = bcAdminCert.chaincodes;
			result.channels = bcAdminCert.channels;
			result.dataServiceNames = bcAdminCert.dataServiceNames;
			result.description = bcAdminCert.description;
			result.expireTime = bcAdminCert.expireTime;
			result.importTime = bcAdminCert.importTime;
			result.orderers = bcAdminCert.orderers;
			result.orgs = bcAdminCert.orgs;
			result.peers = bcAdminCert.peers;
			result.status = bcAdminCert.status;
			result.extendedInfo = bcAdminCert.extendedInfo;
		} else {
			return null;
		}

		return result;
	}

	/**
	 * 把BCUserCert类型转换为BCUserCertResponse类型并返回。
	 * 
	 */
	protected BCUserCertResponse bcUserCertTransferBCUserCertResponse(
			BCUserCert bcUserCert) {
		BCUserCertResponse result = null;
		if (bcUserCert != null) {
			result = new BCUserCertResponse();
			result.name = bcUserCert.name;
			result.users = bcUserCert.users;
			result.isAdmin = bcUserCert.isAdmin;
			// Null or empty parentCertName is normalized to "", so callers never see null here.
			if (bcUserCert.parentCertName == null || bcUserCert.parentCertName.isEmpty()) {
				result.parentCertName = "";
			} else {
				result.parentCertName = bcUserCert.parentCertName;
			}
			// A null or empty userCertMapping becomes a fresh empty map, whereas certKVMapping
			// below is passed through and may stay null.
			if (bcUserCert.userCertMapping == null || bcUserCert.userCertMapping.isEmpty()) {
				result.userCertMapping = new HashMap<String, String[]>();
			} else {
				result.userCertMapping = bcUserCert.userCertMapping;
			}
			result.certKVMapping = bcUserCert.certKVMapping;
			result.chaincodes = bcUserCert.chaincodes;
			result.channels = bcUserCert.channels;
			result.dataServiceNames = bcUserCert.dataServiceNames;
			result.description = bcUserCert.description;
			result.expireTime = bcUserCert.expireTime;
			result.importTime = bcUserCert.importTime;
			result.createTime = bcUserCert.createTime;
			result.orderers = bcUserCert.orderers;
			result.orgs = bcUserCert.orgs;
			result.peers = bcUserCert.peers;
			result.status = bcUserCert.status;
		}
		return result;
	}

	protected abstract void deleteFile(String filePath);

	/**
	 * DELETE takes the certificate name from the URL attribute or entity just as the other methods
	 * do.
	 */
	public void doDelete() {
		processRequest(Method.DELETE, false);
	}

	public void create(Object resource) throws HttpException {

	}

	public PostResult createChild(Object reqObj) throws HttpException {
		return null;
	}

	public void addResourceContent(Object content) {

	}

	public Object getChildResourceStatus(String childResourceUrl) {
		return null;
	}

	public boolean isAddContent() {
		return false;
	}

	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}

	/**
	 * Wraps the array with Arrays.asList, so the stored list is fixed-size and reflects later
	 * changes to the array.
	 */
	protected void supportedOperations(String[] operations) {
		setSupportedOperations(Arrays.asList(operations));
	}

	abstract BlockChainSubjectType getSubjectType();

	abstract BCCertPostRequestType getCertPostRequestType();

	/**
	 * 处理POST请求
	 * 
	 * @throws IOException
	 */
	abstract Object processPostRequest() throws IOException;

	/**
	 * Maps each subject type to the entity class used for it; any other value, including null,
	 * raises HttpException 500.
	 */
	protected Class<?> resolveSubjectClass(BlockChainSubjectType subjectType) {
		if (BlockChainSubjectType.BCADMINCERT.equals(subjectType)) {
			return BCAdminCert.class;
		} else if (BlockChainSubjectType.BCUSERCERT.equals(subjectType)) {
			return BCUserCert.class;
		} else if (BlockChainSubjectType.BCUSERCERTUPDATE.equals(subjectType)) {
			return BCUserCertUpdate.class;
		} else {
			throw new HttpException(500, "subject " + subjectType
					+ " does not exist");
		}

	}

	protected BlockchainManager getSecurityManager() {
		return this.securityManager;
	}

	public String getSubjectName(String subjectParamName) {
		// A non-String attribute, including an absent one, yields null.
		Object value = getRequest().getAttributes().get(subjectParamName);
		String subjectName = null;
		if (value instanceof String) {
			subjectName = (String) value;
			// 去掉最后一个 '.' 及其后的扩展名
			if (subjectName.indexOf('.') != -1) {
				subjectName = subjectName.substring(0,
						subjectName.lastIndexOf('.'));
			}
			// Decoding happens after the extension is cut, so an encoded dot survives:
			// "a%2Eb.json" becomes "a%2Eb" and then "a.b"; "my%20cert" without a dot becomes "my
			// cert".
			subjectName = Reference.decode(subjectName, CharacterSet.UTF_8);
		}
		return subjectName;
	}

	/**
	 * 判断证书名称是否正确， 要求：证书名称由数字、字母、下划线组成，以字母开头且为4-18位字符
	 * 
	 */
	private Boolean isValidCertName(String name) {
		// All three checks must pass. "ab12" passes; "1abc" fails the first-character letter
		// check; "abc" fails the 4 to 18 length check; "ab-12" fails the character set check.
		String patternString = "^[A-Za-z0-9_]+";
		Pattern pattern = Pattern.compile(patternString);
		String patternString2 = "\\S*[A-Za-z]+\\S*";
		Pattern pattern2 = Pattern.compile(patternString2);
		String patternString3 = "\\S{4,18}";
		Pattern pattern3 = Pattern.compile(patternString3);
		// Only the first character is tested against pattern2, so this amounts to requiring it to
		// be a letter; an empty name throws StringIndexOutOfBoundsException from substring.
		Boolean startCheck = pattern2.matcher(name.substring(0, 1)).matches();
		Boolean characterCheck = pattern.matcher(name).matches();
		Boolean lengthCheck = pattern3.matcher(name).matches();
		if (characterCheck && (startCheck && lengthCheck)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Map<String, Object> getCustomVariableMap() {
		// Starts from the root URL and context name mapping of the base class, then adds meta
		// information, the isLocalIp flag and the output path.
		Map<String, Object> map = super.createRootURLAndContextNameMapping();
		putMetaInfo(map);
		map.put("isLocalIp", "flase");
		// The regex matches a single backslash, so a Windows path like C:\out\output becomes
		// C:/out/output.
		map.put("outputPath", Tool.getOutputPath("output").replaceAll("\\\\",
				"/"));
		return map;
	}

	/**
	 * Meta information is optional: with no RestContext, no MetaInfoContainer under the key, or
	 * any exception, the map is left without these entries.
	 */
	private void putMetaInfo(Map<String, Object> map) {
		try {
			RestContext restContext = getRestContext();
			if (restContext == null) {
				return;
			}
			Object metaInfocontainer = restContext.get("metaInfocontainer");
			if (metaInfocontainer instanceof MetaInfoContainer) {
				MetaInfoContainer container = (MetaInfoContainer) metaInfocontainer;
				map.put("metaInfo", container.getTypes());
				map.put("metaCapabilities", container.getMetaCapabilities());
			}
		} catch (Exception e) {
		}
	}

	abstract BlockChainSubjectType currentSubjectType();

	/**
	 * Returns null for null input or when the converter yields null; otherwise the text form of
	 * the formatted object.
	 */
	protected String getJsonValue(Object obj) {
		Object value = null;
		JsonConverter jsonConverter = new JsonConverter();
		if (obj != null) {
			value = jsonConverter.toFormatedObject(obj);
		}
		if (value != null) {
			return value.toString();
		}
		return null;

	}

	/**
	 * 将yaml内容转换为json格式
	 * 
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> yamlConvertToJson(String filePath) {
		FileInputStream input = null;
		Object yamlObject = null;
		Map<String, Object> yamlJsonObject = null;
		try {
			input = new FileInputStream(filePath);
			// SafeConstructor restricts loading to standard YAML types, so tags naming arbitrary
			// Java classes are rejected rather than instantiated.
			Yaml yaml = new Yaml(new SafeConstructor());
			yamlObject = yaml.load(input);
			// The YAML root must be a mapping; a list or scalar root fails this cast with
			// ClassCastException, which is not caught here, and an empty document loads as null
			// and is returned as null.
			yamlJsonObject = (Map<String, Object>) yamlObject;
			new JSONObject(yamlJsonObject);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return yamlJsonObject;
	}

}

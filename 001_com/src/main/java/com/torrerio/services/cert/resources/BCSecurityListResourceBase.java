/*
 * Handles the REST API for blockchain admin and user certificates: uploading their YAML files,
 * applying for user certificates through a CA, listing user certificates by admin cert and
 * channel, and deleting both kinds by name. getRequestEntityObject picks the handler from the HTTP
 * method, the request text and the route attributes "admincertname" and "chaincodename". PUT
 * bodies are decoded into name lists, which update passes to removeResource. The upload and apply
 * handlers share the bcCertFile map: the first call writes a YAML file under certCachePath and
 * records it there, and later calls reuse the recorded path instead of writing again.
 */
package com.torrerio.services.cert.resources;

import com.torrerio.blockchain.fabricsdk.CreateYamlFromTemplate;
import com.torrerio.blockchain.fabricsdk.UserEnroll;
import com.torrerio.services.cert.BCAdminCert;
import com.torrerio.services.cert.BCUserCert;
import com.torrerio.services.cert.BCUserCertApply;
import com.torrerio.services.cert.BlockChainSubjectType;
import com.torrerio.services.cert.BlockchainManager;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.commontypes.RequestEntityParamInfo;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.resources.SecurityResource;
import com.torrerio.services.rest.servlets.ManagementServlet;
import com.torrerio.services.util.ResourceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.disk.DiskFileItem;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Status;
import org.restlet.ext.servlet.ServletUtils;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * Api 的内部处理
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public abstract class BCSecurityListResourceBase extends BCSecurityResourceBase {
	// Message bundle used by checkRequestEntityObjectValid to build the localized error for a
	// missing entity.
	private static ResourceManager resourceManager3 = new ResourceManager("com.torrerio.services.rest.SecurityResource");
	public BCSecurityListResourceBase(Context context, Request request, Response response) {
		super(context, request, response);
		// Only these verbs are accepted; deletion is done through PUT with a list of names, not
		// through DELETE.
		this.supportedOperations(new String[]{"GET", "PUT", "POST"});
	}

	@Override
	public Object getResourceContent() {

		// GET goes through the shared request pipeline; the entity it works on comes from
		// getRequestEntityObject below.
		return processRequest(Method.GET, true);
	}

	@Override
	public Object getRequestEntityObject() throws HttpException {
		Object requestEntityObject = null;
		// The method decides the entity shape: PUT yields a name list or an imported user cert,
		// POST an uploaded or CA-issued cert, GET a filtered user-cert list.
		Method method = this.getRequest().getMethod();
		if (method.equals(Method.PUT)) {
			Decoder decoder = this.getAdaptedDecoder(getRequestEntityVariant().getMediaType());

			String requestEntity = this.getRequest().getEntityAsText();
			try {
				HttpServletRequest servletRequest = ServletUtils.getRequest(this.getRequest());
				if(servletRequest != null) {
					String requestUrl = servletRequest.getRequestURL().toString();
					// A PUT whose servlet URL contains "import" is read as a multipart user-cert
					// upload instead of a JSON list of names; any failure becomes a 400.
					if(requestUrl.contains("import")){
						requestEntityObject = this.loadBCUserCertFromUpload(servletRequest);
					}else {
						requestEntityObject = decoder.toList(requestEntity, String.class);
					}
				} else {
					requestEntityObject = decoder.toList(requestEntity, String.class);
				}
			} catch (Exception e) {
				throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
			}
		} else if (method.equals(Method.POST)) {
			HttpServletRequest servletRequestx = ServletUtils.getRequest(this.getRequest());
			// Plain user-cert upload needs "usercerts" in the request text and neither route
			// attribute, so it cannot overlap the CA-apply branch, which needs both.
			if (this.getRequest().toString().contains("usercerts")&& this.getRequest().getAttributes().get("admincertname")==null&& this.getRequest().getAttributes().get("chaincodename")==null) {
				try {
					requestEntityObject = this.loadBCUserCertFromUpload(servletRequestx);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if(this.getRequest().getAttributes().get("admincertname")!=null&& this.getRequest().getAttributes().get("chaincodename")!=null) {
				try {
                    requestEntityObject = this.applyBCUserCert(this.getRequest());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (this.getRequest().toString().contains("admincerts")){
				try {
					requestEntityObject = this.loadBCAdminCertFromUpload(servletRequestx);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else {
				// Any other POST is decoded into the class that resolveSubjectClass gives for the
				// current subject type.
				requestEntityObject = this.getRequestEntityObject(resolveSubjectClass(this.getSubjectType()));
			}
        } else if (method.equals(Method.GET)) {
            HttpServletRequest servletRequestx = ServletUtils.getRequest(this.getRequest());
            // With both attributes a GET returns the user certs filtered by admin cert, channel
            // and chaincode; otherwise the generic entity decoding is used.
            if (this.getRequest().getAttributes().get("admincertname")!=null && this.getRequest().getAttributes().get("chaincodename")!=null) {
                requestEntityObject = this.getBCUserCertByBCAdminCertAndChaincode(this.getRequest());
            } else {
                requestEntityObject = this.getRequestEntityObject(resolveSubjectClass(this.getSubjectType()));
            }
        }
		return requestEntityObject;
	}

	/**
	 * 获取指定 admincert 下指定 channel@chaincode 的用户证书
	 * @param request
	 * @return
	 */
	protected Object getBCUserCertByBCAdminCertAndChaincode(Request request) {
		List<BCUserCert> bcUserCerts = new ArrayList();
		String bcAdminCertName = (String) request.getAttributes().get("admincertname");
		String channelAndChaincode = (String)request.getAttributes().get("chaincodename");
		// The value is split at the first "@": "mychannel@mycc" gives channel "mychannel" and
		// chaincode "mycc". Without an "@", indexOf returns -1 and substring throws.
		String channel = channelAndChaincode.substring(0,channelAndChaincode.indexOf("@"));
		String chaincode =channelAndChaincode.substring( channel.length()+1,channelAndChaincode.length());
		List<BCUserCert> bcUserCertList = securityManager.getAllBCUserCert();
		for (BCUserCert bcUserCert:bcUserCertList){
			// Certs missing any of the three fields are skipped; the rest must match all three
			// exactly.
			if(bcUserCert.parentCertName != null && bcUserCert.channels != null && bcUserCert.chaincodes != null) {
				if((bcUserCert.parentCertName).equals(bcAdminCertName) && (bcUserCert.channels).equals(channel) && (bcUserCert.chaincodes).equals(chaincode)){
					bcUserCerts.add(bcUserCert);
					String filePath = bcUserCert.filePath;
					// Each matching cert also has its YAML file passed to yamlConvertToJson while
					// the list is being built.
					yamlConvertToJson(filePath);

				}
			}
		}
		return bcUserCerts;
	}

	/**
	 * 从上传的文件中读取用户证书
	 * @param servletRequest
	 * @return
	 * @throws IOException
	 */
	private Object loadBCUserCertFromUpload(HttpServletRequest servletRequest) throws IOException {
		String filePath = null;
		Map bcUserCertInfo = new HashMap();
		// Only multipart uploads are accepted; any other content type gets a 400 at the end of the
		// method.
		if (servletRequest.getHeader("Content-Type").contains("multipart/form-data")) {
			// The upload items come from a holder filled by ManagementServlet for the current
			// request, not from the Restlet request.
			Iterator fileItemIterator = ((List) ManagementServlet.UPLOADREQUESTFILELIST.get()).iterator();
			while (fileItemIterator.hasNext()) {
				DiskFileItem item = (DiskFileItem) fileItemIterator.next();
				InputStream is = item.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();

				String content;
				while ((content = br.readLine()) != null) {
					// Each line is stored with "\r\n" after it, so every buffer ends with those
					// two characters; the form fields below strip them.
					sb.append(content + "\r\n");
				}
				if ("bcUserCertFile".equals(item.getFieldName())) {
					Yaml yaml = new Yaml(new SafeConstructor());
					// The file is parsed with SafeConstructor, so it yields plain maps and lists;
					// a file that is not a YAML map fails the cast.
					Map yamlObject = (Map) yaml.load(sb.toString());

					String key;
					// The put sits in the loop's update clause, so it runs after the body has set
					// key; every top-level YAML key is copied with its value as a string key.
					for (Iterator keyIterator = yamlObject.keySet().iterator(); keyIterator.hasNext();
							bcUserCertInfo.put(key, yamlObject.get(key))) {
						Object objKey = keyIterator.next();
						key = objKey.toString();
					}
					// Only the first upload while bcCertFile is empty writes a file; the name is
					// checked first because it becomes part of the file path.
					if (this.bcCertFile.isEmpty()) {
						checkCertName(bcUserCertInfo.get("certName"));
						String fileName = bcUserCertInfo.get("certName") + ".yaml";
						filePath = this.certCachePath + fileName;
						// The path key records that this file has been written; the buffer stored
						// with it is not read in this class.
						this.bcCertFile.put(filePath, sb);
						bcUserCertInfo.put("filePath", filePath);
						File certDir = new File(this.certCachePath);
						certDir.mkdirs();
						FileWriter fileWriter = new FileWriter(filePath);

						try {
							fileWriter.write(sb.toString());
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							fileWriter.close();
						}
					} else {
						if (this.bcCertFile.keySet().iterator().hasNext()) {
							// With bcCertFile already filled, its first recorded path is reported
							// and nothing is written.
							filePath = this.bcCertFile.keySet().iterator().next();
						}

						bcUserCertInfo.put("filePath", filePath);
					}

					bcUserCertInfo.put("fileContent", sb.toString());
				} else if ("name".equals(item.getFieldName())) {
					content = sb.toString();
					// A "name" field overrides any certName from the YAML if it comes later in the
					// upload; "alice\r\n" (7 chars) becomes "alice".
					bcUserCertInfo.put("certName", content.substring(0, content.length() - 2));
				}
				// 去掉末尾追加的 "\r\n"
				else if (!sb.toString().equals("")) {
					content = sb.toString();
					// Any other non-empty field is taken as the description; only the final "\r\n"
					// is removed, so a multi-line value keeps its inner breaks.
					bcUserCertInfo.put("certDescription", content.substring(0, content.length() - 2));
				}

				isr.close();
				br.close();
			}

			// The map holds the YAML keys plus filePath, fileContent and the optional certName and
			// certDescription overrides.
			return new BCUserCert(bcUserCertInfo);
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "contentType not suport");
		}
	}

	/**
	 * 普通用户证书申请
	 * @param request
	 * @return
	 * @throws IOException
	 */
	private Object applyBCUserCert(Request request) throws IOException {
		Decoder decoder = this.getAdaptedDecoder(getRequestEntityVariant().getMediaType());
		String requestEntity = request.getEntityAsText();

		BCUserCert bcUserCert = null;
		try {
			// The body gives the register name, password, description and expiry; the admin cert
			// name and channel@chaincode come from the route.
			BCUserCertApply bcUserCertApply = decoder.toObject(requestEntity,BCUserCertApply.class);
            bcUserCertApply.bcAdminCertName =(String)this.getRequest().getAttributes().get("admincertname");
			String chaincodeName = (String)this.getRequest().getAttributes().get("chaincodename");
			// Same first-"@" split as the list query; a missing "@" throws here and is turned into
			// a 400 by the catch.
			bcUserCertApply.channel = chaincodeName.substring(0,chaincodeName.indexOf("@"));
			bcUserCertApply.chaincode = chaincodeName.substring( bcUserCertApply.channel.length()+1,chaincodeName.length());
			bcUserCert = applyBCUserCertFromCa(bcUserCertApply);
		}catch (Exception ex){
			// Failures from decoding, splitting or the CA flow, including the
			// IllegalArgumentExceptions from applyBCUserCertFromCa, become 400 with their message.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, ex.getMessage(), ex);
		}
		return bcUserCert;

	}
	/**
	 * 通过 CA 进行证书申请（普通用户）
	 * @param bcUserCertApply
	 * @return
	 */

	protected BCUserCert applyBCUserCertFromCa(BCUserCertApply bcUserCertApply) {
		// The parent admin cert supplies the config path that both enrollment and the YAML
		// template start from.
		BCAdminCert parentBcAdminCert = this.getSecurityManager().getBCAdminCert(bcUserCertApply.bcAdminCertName);
		checkCertName(bcUserCertApply.registerName);
		// The register name becomes a directory under certCachePath, which is why checkCertName
		// runs before it.
		File certDir = new File(this.certCachePath+bcUserCertApply.registerName);
		certDir.mkdirs();
		// Enrollment and YAML generation run only while bcCertFile is empty; otherwise the file
		// already recorded under "path" is read.
		if (this.bcCertFile.isEmpty()) {
			String fileName = bcUserCertApply.getRegisterName();
			String filePath = this.certCachePath+fileName+".yaml";
			// Recorded under the fixed key "path", unlike the upload handlers, which use the file
			// path itself as the key.
			this.bcCertFile.put("path", filePath);
			UserEnroll userEnroll = new UserEnroll();
			userEnroll.setStrAdminConfigPath(parentBcAdminCert.filePath);
			userEnroll.setStrUserName(bcUserCertApply.registerName);
			userEnroll.setStrUserPwd(bcUserCertApply.registerPassword);
			userEnroll.setStrResultPath(this.certCachePath+bcUserCertApply.registerName);
			try {
				userEnroll.run();
			}catch (Exception ex){
				// Any failure while enrolling is reported as the cert having already been applied
				// for, whatever the cause.
				throw new IllegalArgumentException("用户证书"+bcUserCertApply.registerName+"已被申请！");
			}
			CreateYamlFromTemplate createYamlFromTemplate = new CreateYamlFromTemplate();
			createYamlFromTemplate.setStrAdminConfigPath(parentBcAdminCert.filePath);
			createYamlFromTemplate.setStrDesConfigPath(this.certCachePath+fileName+".yaml");
			createYamlFromTemplate.setStrPemPath(this.certCachePath+bcUserCertApply.registerName+"/"+bcUserCertApply.registerName+".pem");
			createYamlFromTemplate.setStrPrivateKeyPath(this.certCachePath+bcUserCertApply.registerName+"/"+bcUserCertApply.registerName+"_sk");
			createYamlFromTemplate.setPeer("null");
			createYamlFromTemplate.setOrderer("null");
			createYamlFromTemplate.setChannel(bcUserCertApply.channel);
			createYamlFromTemplate.setChaincode(bcUserCertApply.chaincode);
			createYamlFromTemplate.setEnrollId(bcUserCertApply.registerName);
			createYamlFromTemplate.setEnrollSecret(bcUserCertApply.registerPassword);
			try {
				createYamlFromTemplate.newRun();
			}catch (Exception ex){
				throw new IllegalArgumentException("用户证书"+bcUserCertApply.registerName+"申请失败！");
			}
			// The .pem and _sk files are removed once the YAML has been generated from them; the
			// directory goes last because File.delete removes only an empty directory.
			deleteFile(this.certCachePath+bcUserCertApply.registerName+"/"+bcUserCertApply.registerName+".pem");
			deleteFile(this.certCachePath+bcUserCertApply.registerName+"/"+bcUserCertApply.registerName+"_sk");
			deleteFolder(this.certCachePath+bcUserCertApply.registerName);
		}
		FileInputStream fisPem = null;
		try {
			fisPem = new FileInputStream((String) this.bcCertFile.get("path"));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		String cert = null;
		try {
			// The same file is read twice: once as text for fileContent and once as a stream
			// parsed as YAML.
			byte[] bytes = Files.readAllBytes(Paths.get((String) this.bcCertFile.get("path")));
			cert  = new String(bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Yaml yaml = new Yaml(new SafeConstructor());
		Map yamlObject = (Map) yaml.load(fisPem);
		// Request values are added over the parsed YAML, so these keys replace any of the same
		// name from the file.
		yamlObject.put("filePath",this.bcCertFile.get("path"));
		yamlObject.put("fileContent",cert);
		yamlObject.put("certName",bcUserCertApply.registerName);
		yamlObject.put("certDescription",bcUserCertApply.description);
		yamlObject.put("expireTime",bcUserCertApply.expireTime);
		yamlObject.put("parentCertName",bcUserCertApply.bcAdminCertName);
		BCUserCert bcUserCert = new BCUserCert(yamlObject);
		// An absent or empty users array is set to a new empty array, so users is never null on
		// the result.
		if(bcUserCert.users == null || bcUserCert.users.length ==0) {
			String[] users = new String[0];
			bcUserCert.users = users;
		}
		return bcUserCert;
	}
	/**
	 * 从上传的文件中读取 bcadmincert
	 * @param servletRequest
	 * @return
	 * @throws IOException
	 */
	private Object loadBCAdminCertFromUpload(HttpServletRequest servletRequest ) throws IOException{
		String filePath = null;
		Map bcAdminCertInfo = new HashMap();
		if (servletRequest.getHeader("Content-Type").contains("multipart/form-data")) {
			Iterator fileItemIterator = ((List) ManagementServlet.UPLOADREQUESTFILELIST.get()).iterator();
			while (fileItemIterator.hasNext()) {
				DiskFileItem item = (DiskFileItem) fileItemIterator.next();
				InputStream is = item.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				StringBuffer sb = new StringBuffer();

				String content;
				while ((content = br.readLine()) != null) {
					sb.append(content + "\r\n");
				}
				if ("bcAdminCertFile".equals(item.getFieldName())) {
					Yaml yaml = new Yaml(new SafeConstructor());
					Map yamlObject = (Map) yaml.load(sb.toString());

					String key;
					for (Iterator keyIterator = yamlObject.keySet().iterator(); keyIterator.hasNext();
							bcAdminCertInfo.put(key, yamlObject.get(key))) {
						Object objKey = keyIterator.next();
						key = objKey.toString();
					}
					// Same single-write rule as the user upload: only the first upload while
					// bcCertFile is empty writes certCachePath + certName + ".yaml".
					if (this.bcCertFile.isEmpty()) {
						String fileName = (String) bcAdminCertInfo.get("certName");
						checkCertName(fileName);
						filePath = this.certCachePath+fileName+".yaml";
						this.bcCertFile.put(filePath, sb);
						bcAdminCertInfo.put("filePath", filePath);
						File certDir = new File(this.certCachePath);
						certDir.mkdirs();
						FileWriter fileWriter = new FileWriter(filePath);

						try {
							fileWriter.write(sb.toString());
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							fileWriter.close();
						}
					} else {
						if (this.bcCertFile.keySet().iterator().hasNext()) {
							filePath = this.bcCertFile.keySet().iterator().next();
						}
						bcAdminCertInfo.put("filePath", filePath);
					}

					bcAdminCertInfo.put("fileContent", sb.toString());
				} else if ("name".equals(item.getFieldName())) {
					content = sb.toString();
					bcAdminCertInfo.put("certName", content.substring(0, content.length() - 2));
				} else if (!sb.toString().equals("")) {
					content = sb.toString();
					bcAdminCertInfo.put("certDescription", content.substring(0, content.length() - 2));
				}

				isr.close();
				br.close();
			}

			// The same collected map as for user certs is used; the extra true argument is passed
			// on to the BCAdminCert constructor.
			return new BCAdminCert(bcAdminCertInfo,true);
		} else {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "contentType not suport");
		}
	}
	@Override
	public boolean isUpdate() {
		// An existing resource makes the request an update, which here means deletion.
		return this.isResourceExist();
	}

	@Override
	public void update(Object entityObject) throws HttpException {

		// The entity is the name list decoded from the PUT body, so an update deletes those
		// certificates.
		removeResource(entityObject);
	}

	@Override
	public void create(Object entityObject) throws HttpException {

	}

	// Deletes each named cert of the current subject type and its cached file; other subject types
	// get a 400, as do IllegalArgumentExceptions from the manager.
	protected void removeResource(Object entityObject) {
		List<String> names = (List) entityObject;
		BlockchainManager securityManager = this.getSecurityManager();
		BlockChainSubjectType blockChainSubjectType = this.getSubjectType();
		try {
			if (BlockChainSubjectType.BCUSERCERT.equals(blockChainSubjectType)) {
				Iterator nameIterator = names.iterator();

				while (nameIterator.hasNext()) {
					String name = (String) nameIterator.next();
					// The cert is fetched before removal so its file path is still known
					// afterwards; an unknown name is still passed to removeBCUserCert.
					BCUserCert bcUserCert = securityManager.getBCUserCert(name);
					securityManager.removeBCUserCert(name);
					if(bcUserCert != null){
						deleteFile(bcUserCert.filePath);
					}
				}
			} else {
				// Anything other than a user cert must be an admin cert.
				if (!BlockChainSubjectType.BCADMINCERT.equals(blockChainSubjectType)) {
					throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "subject " + blockChainSubjectType + " does not exist");
				}
				Iterator nameIterator = names.iterator();
				while (nameIterator.hasNext()) {
					String name = (String) nameIterator.next();
					BCAdminCert bcAdminCert = securityManager.getBCAdminCert(name);
					securityManager.removeBCAdminCert(name);
					if(bcAdminCert != null){
						deleteFile(bcAdminCert.filePath);
					}
				}
			}
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("不能删除系统内置角色")) {
			}
			// Every IllegalArgumentException from the manager is returned to the client as a 400
			// with its message.
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		}
	}
	// File.delete removes only empty directories, so the caller deletes the files inside first.
	protected void deleteFolder (String filePath){
		File folder = new File(filePath);
		folder.delete();
	}
	// Rejects names with "/" or "\" and the names "." and "..", since they are joined onto
	// certCachePath; null becomes the string "null" and passes.
	private static void checkCertName(Object name) {
		String s = String.valueOf(name);
		if (s.contains("/") || s.contains("\\") || s.equals(".") || s.equals("..")) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "invalid cert name: " + s);
		}
	}
	@Override
	protected void deleteFile(String filePath) {
		// Empty paths are skipped and files that don't exist are ignored; the path must not be
		// null.
		if(filePath.length() > 0) {
			File file = new File(filePath);
			if (file.exists()){
				file.delete();
			}
		}
	}



	@Override
	public void doDelete(){

	}

	@Override
	public PostResult createChild(Object entityObject) throws HttpException {
			// POST creation goes through the shared pipeline, whose entity comes from the POST
			// branch of getRequestEntityObject.
			return (PostResult) this.processRequest(Method.POST, true);
	}

	@Override
	public void addResourceContent(Object resourceContent) {
	}

	@Override
	public Object getChildResourceStatus(String resourceId) {
		return null;
	}

	@Override
	public boolean isAddContent() {
		return false;}

	@Override
	public RequestEntityParamInfo getRequestEntityParamInfo(Method method) {
		return null;
	}

	public void checkRequestEntityObjectValid(Object entityObject) {
		String errorMessage = null;

		if (entityObject != null) {
			if(this.getRequest().getMethod().equals(Method.PUT)){
				if (!(entityObject instanceof List)) {
				}
			} else {
				BlockChainSubjectType blockChainSubjectType = this.getSubjectType();
				if (BlockChainSubjectType.BCADMINCERT.equals(blockChainSubjectType) && !(entityObject instanceof BCAdminCert)
						|| !BlockChainSubjectType.BCUSERCERT.equals(blockChainSubjectType) || !(entityObject instanceof BCUserCert)) {
				}
			}
		} else {
			// A null entity is rejected with a 400 and the localized message from
			// resourceManager3.
			errorMessage = resourceManager3.getMessage(SecurityResource.SECURITYLISTRESOURCEBASE_ERRORMSG5, new Object[0]);
		}

		if (errorMessage != null) {
			HttpException ex = new HttpException(errorMessage);
			ex.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
			throw ex;
		}
	}

	@Override
	public Map<String, Object> getCustomVariableMap() {
		// The map from the superclass is returned as it is.
		Map<String, Object> map = super.getCustomVariableMap();
		this.getSecurityManager();

		return map;
	}

}

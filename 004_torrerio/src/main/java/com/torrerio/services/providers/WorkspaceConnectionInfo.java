/*
 * Holds the parameters of a workspace connection and converts them to and from connection strings.
 * parse accepts two forms: a ;-separated list of key=value pairs with at most one bare server
 * part, or a plain file path whose extension gives the type. For file workspaces the server path
 * can be replaced by a canonical path resolved through Tool. safelyHandleUnCanonicalPath applies
 * that rewrite without throwing. toStandardString writes the set fields back in the ; form, and
 * equals and hashCode compare all seven fields.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class WorkspaceConnectionInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Bundle for this class's own parse errors; the shared null-argument and file-not-found
	 * messages come from ResourceManager.getCommontypesResource.
	 */
	private static ResourceManager resource = new ResourceManager(
			"com.torrerio.services.providers.util.commonsUtilsUgc"//$NON-NLS-1$
	);

	/**
	 * A database address or, for a file workspace, a file path that parse may make canonical.
	 */
	public String server;

	public String username;

	public String password;

	public String type;

	public String database;

	public String name;

	public String driver;

	/**
	 * 拷贝构造函数。
	 */
	public WorkspaceConnectionInfo(WorkspaceConnectionInfo workspaceConnectInfo) {
		// Copies each field; a null argument throws NullPointerException.
		this.server = workspaceConnectInfo.server;
		this.username = workspaceConnectInfo.username;
		this.password = workspaceConnectInfo.password;
		this.type = workspaceConnectInfo.type;
		this.database = workspaceConnectInfo.database;
		this.name = workspaceConnectInfo.name;
		this.driver = workspaceConnectInfo.driver;
	}

	public WorkspaceConnectionInfo() {
	}

	/**
	 * 根据连接字符串，获取工作空间连接参数对象。
	 * 
	 * @param connStr
	 *            连接字符串。
	 * @return {@link WorkspaceConnectionInfo}
	 */
	public static WorkspaceConnectionInfo parse(String connStr) {
		// Canonicalizes file paths, so the file must be found or IllegalArgumentException follows.
		return parse(connStr, true);
	}

	/**
	 * 根据连接字符串，获取工作空间连接参数对象。
	 * 
	 * @param connStr
	 *            连接字符串。
	 * @param handleUnCanonicalPath
	 *            是否处理非正则文件路径，true是处理，false不处理
	 * @return {@link WorkspaceConnectionInfo}
	 */
	public static WorkspaceConnectionInfo parse(String connStr,
			boolean handleUnCanonicalPath) {
		// Whitespace-only input passes this check but is empty after trimming, and is then
		// rejected as a path without an extension.
		if (connStr == null || connStr.length() == 0) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(
							"CommonUtil.checkArgument.null", "connStr"));
		}
		connStr = connStr.trim();
		WorkspaceConnectionInfo connInfo = null;
		// E.g. db1;type=oracle;username=u gives server db1, type ORACLE and username u.
		if (connStr.indexOf(';') != -1) {
			// 如果包含分号，表示可能是 UDB 文件型数据库引擎或者关系型数据库的连接字符串
			String[] strings = connStr.split(";");

			// 用来保存这个参数列表
			Map<String, String> map = new HashMap<String, String>();
			// 解析出每个参数的值
			boolean firstParam = false;
			// A second part without =, including an empty part from ;;, throws. A bare part and a
			// server= pair both write the server key, and whichever comes later wins.
			for (String string : strings) {
				if (string.indexOf('=') == -1) {
					// 如果没有 '=' 符号，则仅仅表示是服务器名称（对于关系型数据库就是数据库地址）
					if (!firstParam) {
						map.put("server", string);
						firstParam = true;
					} else {
						throw new IllegalArgumentException(
								resource.getMessage(
										"WorkspaceConnectionInfo.parse.IllegalString"//$NON-NLS-1$
										, new String[] { connStr, string }));
					}
				} else {
					// Only the first '=' separates key and value, so "password=a=b" keeps "a=b".
					String[] keyvalue = string.split("=", 2); //$NON-NLS-1$
					if (keyvalue.length == 1) {
						// 放入前进行 toLowerCase()
						// 这里认为所有字段都不会大写或者大小写匹配
						map.put(keyvalue[0].toLowerCase(Locale.ENGLISH).trim(),
								"");
					} else {
						// Keys are trimmed and lower-cased with Locale.ENGLISH, so matching does
						// not depend on the default locale; values are kept as written, e.g. "
						// Type =sql" stores type as sql.
						map.put(keyvalue[0].toLowerCase(Locale.ENGLISH).trim(),
								keyvalue[1]);
					}
				}
			}
			connInfo = new WorkspaceConnectionInfo();
			String t = map.get("type");
			connInfo.server = map.get("server");
			if (connInfo.server == null || connInfo.server.length() == 0) {
				throw new IllegalArgumentException(ResourceManager
						.getCommontypesResource().getMessage(
								"CommonUtil.checkArgument.null", "connInfo.server"));
			}
			int pos = connInfo.server.lastIndexOf('.');
			// An explicit type wins. Otherwise the server must be an existing file containing a
			// dot, and the upper-cased text after its last dot becomes the type, e.g.
			// data/world.abc gives ABC. With neither, parsing fails.
			if (t != null) {
				connInfo.type = t.toUpperCase(Locale.ENGLISH);
			} else if (isFileWorkspace(connInfo.server)) {
				connInfo.type = connInfo.server.substring(pos + 1).toUpperCase(
						Locale.ENGLISH);
				if (handleUnCanonicalPath) {
					connInfo.server = getCanonicalPath(connInfo.server);
				}
			} else {
				throw new IllegalArgumentException(ResourceManager
						.getCommontypesResource().getMessage(
								"CommonUtil.checkArgument.null", "type"));
			}
			connInfo.database = map.get("database");
			connInfo.driver = map.get("driver");

			connInfo.name = map.get("name");
			connInfo.password = map.get("password");
			connInfo.username = map.get("username");
		} else {
			// 可能是 UDB 的文件名字符串
			int pos = connStr.lastIndexOf('.');
			// Rejects a path with no dot and one whose last dot is its first character, such as
			// .abc.
			if (pos < 1) {
				throw new IllegalArgumentException(resource.getMessage(
						"WorkspaceConnectionInfo.parse.IllegalWorkspaceFilePath"//$NON-NLS-1$
						, connStr));
			}
			String type = connStr.substring(pos + 1);
			connInfo = new WorkspaceConnectionInfo();
			connInfo.type = type.toUpperCase(Locale.ENGLISH);
			// When handleUnCanonicalPath is false the file need not exist; when it is true
			// getCanonicalPath throws if the file cannot be found.
			if (handleUnCanonicalPath) {
				connInfo.server = getCanonicalPath(connStr);
			} else {
				connInfo.server = connStr;
			}

		}

		return connInfo;
	}

	/**
	 * True only when the server contains a dot and the path that Tool.getApplicationPath gives for
	 * it exists; null gives false.
	 */
	private static boolean isFileWorkspace(String server) {
		boolean result = false;
		if (server != null) {
			int pos = server.indexOf('.');
			if (pos != -1) {
				String path = Tool.getApplicationPath(server);
				File file = new File(path);
				if (file.exists()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 判断 connStr 是不是关系型数据库的连接串
	 */
	public static boolean isDatabaseWorkspace(String connStr) {
		// Keys are compared ignoring case but untrimmed, and the last type pair wins. Only SQL or
		// ORACLE, in any letter case, count as a database.
		if (connStr.indexOf(';') == -1) {
			// 没有 ; 分号的肯定就不是关系型数据库的连接串了
			return false;
		}
		String[] strings = connStr.split(";");

		String type = null;// 记录是否找到类型
		for (String parameter : strings) {
			if (parameter.indexOf('=') != -1) {
				String[] values = parameter.split("=");
				if ("type".equalsIgnoreCase(values[0])) {
					type = values[1];
				}
			}
		}// 查找结束

		if (type == null) {
			return false;
		} else {
			if ("SQL".equalsIgnoreCase(type) || "ORACLE".equalsIgnoreCase(type)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Tries Tool.getApplicationPath first and then Tool.getEncodedFile; a file found either way
	 * gives its canonical path. IOException is rethrown as IllegalArgumentException with the cause
	 * kept, and a file found neither way throws with the File.notFound message.
	 */
	private static String getCanonicalPath(String filePath) {
		String path = null;
		String serverPath = Tool.getApplicationPath(filePath);
		File file = new File(serverPath);
		if (file.exists()) {
			try {
				path = file.getCanonicalPath();
			} catch (IOException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		} else {
			File encodedFile = Tool.getEncodedFile(filePath);
			if (encodedFile != null) {
				try {
					path = encodedFile.getCanonicalPath();
				} catch (IOException e) {
					throw new IllegalArgumentException(e.getMessage(), e);
				}
			} else {
				throw new IllegalArgumentException(ResourceManager
						.getCommontypesResource().getMessage("File.notFound",
								filePath));
			}
		}
		return path;
	}

	/**
	 * 
	 * 安全处理非规范路径，当无法处理时，返回原路径
	 */
	public static String safelyHandleUnCanonicalPath(String connStr) {
		// Parses without canonicalizing. For a file workspace it replaces every occurrence of the
		// server text in the input with the canonical path; any other input is returned unchanged.
		try {
			WorkspaceConnectionInfo connectionInfo = parse(connStr, false);
			if (isFileWorkspace(connectionInfo.server)) {
				return connStr.replace(connectionInfo.server,
						getCanonicalPath(connectionInfo.server));
			} else {
				return connStr;
			}
		} catch (Exception e) {
			// not a workspace (a tile folder, ...): the path as given, as a provider reads it
			return connStr;
		}
	}

	/**
	 * Uses the same seven fields as equals, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(101, 103);
		hashCodeBuilder.append(this.server).append(this.database)
				.append(this.driver).append(this.name).append(this.password)
				.append(this.type).append(this.username);
		return hashCodeBuilder.toHashCode();
	}

	@Override
	public boolean equals(Object another) {
		if (another == null) {
			return false;
		}
		if (another == this) {
			return true;
		}
		if (another instanceof WorkspaceConnectionInfo) {
			WorkspaceConnectionInfo info = (WorkspaceConnectionInfo) another;
			EqualsBuilder builder = new EqualsBuilder();
			builder.append(this.database, info.database)
					.append(this.driver, info.driver)
					.append(this.name, info.name)
					.append(this.password, info.password)
					.append(this.server, info.server)
					.append(this.type, info.type)
					.append(this.username, info.username);
			return builder.isEquals();
		}
		return false;
	}

	/**
	 * Lists every field separated by commas; null fields print as null.
	 */
	@Override
	public String toString() {
		return toString(",");
	}

	/**
	 * 获得工作空间连接字符串的 标准化 表达
	 */
	public String toStandardString() {
		// Writes only the non-null fields, then strips the final ;. E.g. server db1 and type SQL
		// give server=db1;type=SQL, which parse reads back.
		String spectStr = ";";
		StringBuffer result = new StringBuffer();
		handleStandardStr("server=", this.server, spectStr, result);

		handleStandardStr("username=", this.username, spectStr, result);

		handleStandardStr("password=", this.password, spectStr, result);

		handleStandardStr("type=", this.type, spectStr, result);

		handleStandardStr("database=", this.database, spectStr, result);

		handleStandardStr("name=", this.name, spectStr, result);

		handleStandardStr("driver=", this.driver, spectStr, result);

		result.deleteCharAt(result.lastIndexOf(spectStr));
		return result.toString();
	}

	/**
	 * 处理工作空间连接串中的每一部分
	 */
	private void handleStandardStr(String equalityPart, String parameterPart,
			String spectStr, StringBuffer result) {
		// A null value is skipped entirely, while an empty string is still written as key=.
		if (parameterPart == null) {
			return;
		}
		result.append(equalityPart);
		result.append(parameterPart);
		if (spectStr != null) {
			result.append(spectStr);
		}

	}

	private String toString(String spectStr) {
		// server=*,username=*,password=*,type=*,database=*,name=*,driver=*
		StringBuffer result = new StringBuffer();
		result.append("server=");
		result.append(server);
		result.append(spectStr);

		result.append("username=");
		result.append(username);
		result.append(spectStr);

		result.append("password=");
		result.append(password);
		result.append(spectStr);

		result.append("type=");
		result.append(type);
		result.append(spectStr);

		result.append("database=");
		result.append(database);
		result.append(spectStr);

		result.append("name=");
		result.append(name);
		result.append(spectStr);

		result.append("driver=");
		result.append(driver);
		return result.toString();
	}
}

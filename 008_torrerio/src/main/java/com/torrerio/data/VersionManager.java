/*
 * Exposes a native version manager for one datasource: it creates, switches, renames, deletes and
 * looks up versions, and registers, reconciles, commits and saves vector datasets. Each public
 * method first requires a nonzero handle and then validates its arguments, often by asking native
 * code whether a name or ID exists, before it calls VersionManagerNative. A version record comes
 * back through out-parameter arrays of two ints, two strings and one native date handle, which are
 * packed into a VersionInfo; toDate converts the date handle and frees it. The current and root
 * versions are cached on first read, both switchVersion overloads refresh the current one, and
 * clearHandle drops both caches.
 */
package com.torrerio.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <p>VersionManager 类是引擎版本管理器类，用于进行引擎数据版本管理。</p>
 */
public class VersionManager extends InternalHandle {
	/**
	 * The owning datasource. Every dataset passed to the registration, reconcile, commit, save and
	 * recordset methods must equal it, and clearHandle sets it to null.
	 */
	private Datasource m_datasource;
	/**
	 * Cache of the current version. getCurrentVersion fills it once, a successful switchVersion
	 * rewrites it, and clearHandle empties it.
	 */
	private VersionInfo m_currentVersion;
    /**
     * Cache of the root version. getRootVersion fills it once and only clearHandle empties it, so
     * a later rename of the root through updateVersionInfo is not seen through this object.
     */
    private VersionInfo m_rootVersion;
    
	/**
	 * Package-private. The handle must be nonzero for any public method to work, and the
	 * datasource is kept only for the dataset ownership checks.
	 */
	VersionManager(long handle,Datasource datasource){
		this.setHandle(handle);
		this.m_datasource = datasource;
	}
	
	/**
	 * 获取当前版本信息对象。
	 * @return 数据集版本管理器的当前版本信息对象。
	 */
	public VersionInfo getCurrentVersion(){
		 // Every public method starts with this guard. After clearHandle has set the handle to 0,
		 // a call fails here with IllegalStateException and never reaches native code.
		 if(this.getHandle() == 0){
				throw new IllegalStateException(InternalResource.loadString("getCurrentVersion()",
                        "Handle_ObjectHasBeenDisposed", "data_resources"));
			
	     }
		 // Only the first call goes to native code. Later calls return the same object, which the
		 // switchVersion overloads keep up to date in place.
		 if(this.m_currentVersion == null){
			 // Native code fills these out-parameters. Two ints and two strings are passed to
			 // VersionInfo in the order int0, str0, str1, int1, then the date, and the single long
			 // is a native date handle.
			 int[] intArray = new int[2];
			 String[] strArray = new String[2];
			 long[] longArray = new long[1];
			 VersionManagerNative.jni_GetCurrentVersion(this.getHandle(), intArray, strArray, longArray);
			 Date createtime = null;
			 // A zero date handle means no creation time, and the VersionInfo gets a null date. A
			 // nonzero handle is converted and released by toDate, so it must not be read again.
			 if(longArray[0] != 0){
				 createtime = toDate(longArray[0]);
			 }
			 this.m_currentVersion = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], createtime);
		 }
		 return this.m_currentVersion;
	}
	
	/**
	 * 获取数据集版本管理器的根版本信息对象。
	 * @return 数据集版本管理器的根版本信息对象。
	 */
	public VersionInfo getRootVersion(){
		
    	// Follows the same pattern as getCurrentVersion with the branches reversed: a zero handle
    	// throws, and otherwise the root is read from native code only once.
    	if (this.getHandle() != 0)
        {
            if (this.m_rootVersion == null)
            {
            	 int[] intArray = new int[2];
                 String[] strArray = new String[2];
                 long[] longArray = new long[1];
                 VersionManagerNative.jni_GetRootVersion(this.getHandle(), intArray, strArray, longArray);
                 Date createtime = null;
                 if(longArray[0] !=0 && longArray[0] != 0){
                	 createtime = toDate(longArray[0]);
                 }
                this.m_rootVersion = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], createtime);
            }

            return this.m_rootVersion;
        } else
        {
        	 throw new IllegalStateException(InternalResource.loadString("getCurrentVersion()",
                     "Handle_ObjectHasBeenDisposed", "data_resources"));
        	 
		}
	}
	
	/**
	 * 以指定的 ID 作为父版本创建版本信息对象。
	 * @param name 指定创建新版本信息对象的名称。
	 * @param parentID 指定作为父版本的 ID，该版本必须存在。
	 * @param description 新版本信息对象的描述信息。
	 * @return 以 parentID 所指定版本作为父版本所创建的新版本信息对象。如果创建新版本信息对象不成功，则返回 null。
	 */
	public VersionInfo createVersion(String name, int parentID, String description){
		 // Both createVersion overloads check the handle, the name, uniqueness and the parent
		 // before any native create call, so the create call only sees a new name and an existing
		 // parent.
		 if (getHandle() == 0)
         {
            throw new IllegalStateException(InternalResource.loadString("getCurrentVersion()",
                    "Handle_ObjectHasBeenDisposed", "data_resources"));
	     }
		 // Null is tested first, so trim is never called on null. The trim test rejects blank
		 // names such as "   ", which makes the plain length test add nothing.
		 if (null == name || name.trim().length() == 0|| name.length() == 0)
         {
        	throw new IllegalArgumentException(InternalResource.loadString("name", "Global_StringIsNullOrEmpty", "data_resources"));
         }
		 // Any existing version name is rejected, and the lookup is done by native code.
		 if(isExsitVersionName(name)){
			 throw new IllegalArgumentException(InternalResource.loadString("name", "Global_SpecifiedNameAlreadyExist", "data_resources"));
		 }
		 // The parent must exist. Otherwise the call throws instead of returning null.
		 if(!this.isExsitVersionID(parentID)){
			 throw new IllegalArgumentException(InternalResource.loadString("parentID", "Version_IDIsNotExsit", "data_resources"));
		 }
		 // A null description is stored as an empty string. updateVersionInfo instead rejects a
		 // null or blank description.
		 if(description == null){
			 description = "";
		 }
		 VersionInfo versionInfo = null;
		 // When native creation fails, versionInfo stays null and the method returns null without
		 // throwing.
		 boolean result = VersionManagerNative.jni_Create1(this.getHandle(), name, parentID, description);
		 if(result){
			 int[] intArray = new int[2];
			 String[] strArray = new String[2];
			 long[] longArray = new long[1];
			 
			 // The new version is read back by its name, which the check above made unique, to get
			 // the ID and other fields assigned by native code.
			 VersionManagerNative.jni_GetVersionByName(this.getHandle(),intArray, strArray, longArray, name);
			 Date date = null;
			 if(longArray[0] != 0){
				 date = this.toDate(longArray[0]);
			 }
			 versionInfo = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], date);
		 }	 
		 return versionInfo;
	}
	
	/**
	 * 以指定版本名称的版本作为父版本创建版本。
	 * @param name 指定创建新版本信息对象的名称。
	 * @param parentName 指定作为父版本的版本名称，该版本必须存在。
	 * @param description 新版本信息对象的描述信息。
	 * @return 返回的是以指定版本名称作为父版本所创建的新版本信息对象。如果创建新版本信息对象不成功，则返回 null。
	 */
	public VersionInfo createVersion(String name, String parentName, String description){
		// Mirrors the ID-based overload, except that the parent is given by name, so both names
		// must be non-blank and must exist or not exist as required.
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("getCurrentVersion()",
                    "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(name == null || name.trim().length() == 0 || name.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("name", 
					"Global_StringIsNullOrEmpty", "data_resources"));
		}
		if(parentName == null || parentName.trim().length() == 0 || parentName.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("parentName",
					"Global_StringIsNullOrEmpty", "data_resources"));
		}
		if (isExsitVersionName(name)){
			throw new IllegalArgumentException(InternalResource.loadString("name",
					"Global_SpecifiedNameAlreadyExist",
					"data_resources"));
		}
		// The parent's existence is checked by name only. No ID is resolved on the Java side.
		if (!isExsitVersionName(parentName)){
			throw new IllegalArgumentException(InternalResource.loadString("parentName",
					"Global_SpecifiedNameNotExist",
					"data_resources"));
		}
		 if(description == null){
			 description = "";
		 }
		 VersionInfo versionInfo = null;
		 // On a false result the method returns null, the same as the ID-based overload.
		 boolean result = VersionManagerNative.jni_Create2(this.getHandle(), name, parentName, description);
		 if(result){
			 int[] intArray = new int[2];
			 String[] strArray = new String[2];
			 long[] longArray = new long[1];
			 
			 VersionManagerNative.jni_GetVersionByName(this.getHandle(),intArray, strArray, longArray, name);
			 Date date = null;
			 if(longArray[0] != 0){
				 date = this.toDate(longArray[0]);
			 }
			 versionInfo = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], date);
		 }	 
		 return versionInfo;
	}
	
	/**
	 * 将版本管理器的当前版本切换到 id 所指定的版本。
	 * @param id 指定作为当前版本的版本标识号。
	 * @return 切换是否成功。
	 */
	public boolean switchVersion(int id){
		// Both switchVersion overloads update m_currentVersion only when the native switch
		// succeeds.
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("switchVersion(int id)","Handle_ObjectHasBeenDisposed","data_resources"));
		}
		// An unknown ID throws rather than returning false. A false result can only come from the
		// native switch itself.
		if(!isExsitVersionID(id)){
			throw new IllegalArgumentException(InternalResource.loadString("id","Version_IDIsNotExsit","data_resources"));
		}
		boolean result = VersionManagerNative.jni_SwitchVersion(this.getHandle(),id);
		//切换完成之后更新当前版本信息
		if(result){
			 // The current version is read again from native code rather than looked up by id, so
			 // the cache holds exactly what native code now reports as current.
			 int[] intArray = new int[2];
			 String[] strArray = new String[2];
			 long[] longArray = new long[1];
			 VersionManagerNative.jni_GetCurrentVersion(this.getHandle(), intArray, strArray, longArray);
			 Date date = null;
			 if(longArray[0] != 0){
				 date = toDate(longArray[0]);
			 }
			// An existing cache is updated through reset on the same instance instead of being
			// replaced, so a VersionInfo returned earlier by getCurrentVersion follows the switch.
			if(this.m_currentVersion == null){
				this.m_currentVersion = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1],date);
			}else {
				this.m_currentVersion.reset(intArray[0], strArray[0], strArray[1], intArray[1], date);
			}
		}
		return result;
	}
	
	/**
	 * 将版本管理器的当前版本切换到 name 所指定名称的版本。
	 * @param name 指定作为当前版本的版本名称。
	 * @return 切换是否成功。
	 */
	public boolean switchVersion(String name){
		// Same flow as switchVersion(int), keyed by name, so the name must be non-blank and must
		// exist.
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("switchVersion(String name)", 
					"Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if (null == name || name.trim().length() == 0|| name.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("name",
					"Global_StringIsNullOrEmpty",
					"data_resources"));
		}
		if (!isExsitVersionName(name)){
			throw new IllegalArgumentException(InternalResource.loadString("name",
					"Global_SpecifiedNameNotExist",
					"data_resources"));
		}
		// On a failed switch the cached current version is left as it was.
		boolean result = VersionManagerNative.jni_SwitchVersionByName(this.getHandle(),name);
		if(result){
			int[] intArray = new int[2];
			String[] strArray = new String[2];
			long[] longArray = new long[1];
			VersionManagerNative.jni_GetCurrentVersion(this.getHandle(), intArray, strArray, longArray);
			Date date = null;
			if(longArray[0] != 0){
				date = toDate(longArray[0]);
			}
			if(this.m_currentVersion == null){
				this.m_currentVersion = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1],date);
			}else {
				this.m_currentVersion.reset(intArray[0], strArray[0], strArray[1], intArray[1], date);
			}
		}
		return result;
	}
	
	/**
	 * 删除 id 所指定的版本。当前版本、根版本以及存在子版本的版本不可删除。
	 * @param id 指定需要删除的版本的 ID。
	 * @return 删除版本是否成功，版本不存在时返回 false。
	 */
	public boolean deleteVersion(int id){
		// Both deleteVersion overloads refuse the current version, the root and any version with
		// children, and they throw for these cases instead of returning false.
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("deleteVersion(int id)", "Handle_ObjectHasBeenDisposed","data_resources"));
		}
		// An unknown ID returns false without throwing. A known ID must pass the three guards
		// below before the native delete runs.
		if(isExsitVersionID(id)){
			//如果版本是当前版本，则删除时抛出异常
			if (id == this.getCurrentVersion().getID())
              {
                  // Checked against getCurrentVersion, which loads the cache if it is still empty.
                  throw new IllegalArgumentException(InternalResource.loadString("deleteVersion(int id)", "VersionManager_CurrentVersionCanNotBeDeleted","data_resources"));
              }
            //如果版本为根版本，则不可删除，抛出异常
              if (id == 1)
              {
            	  // ID 1 is taken as the root here, independently of m_rootVersion.
            	  throw new IllegalArgumentException(InternalResource.loadString("deleteVersion(int id)", "VersionManager_RootVersionCanNotBeDeleted","data_resources"));
              }
            //如果版本存在子版本，则不可删除，抛出异常
              if (this.getChildVersions(id).length > 0)
              {
            	  // getChildVersions checks existence again and loads every child's record only to
            	  // count them. One child is enough to block deletion.
            	  throw new IllegalArgumentException(InternalResource.loadString("deleteVersion(int id)", "VersionManager_CurrentVersionHasChildVersionCanNotBeDeleted","data_resources"));
              }
			// The native result is returned directly, so false here means the native delete
			// failed.
			return VersionManagerNative.jni_DeleteVersionByID(getHandle(), id);
		}
		return false;	
	}
	
	/**
	 * 删除 name 所指定名称的版本。当前版本、根版本以及存在子版本的版本不可删除。
	 * @param name 指定需要删除的版本的名称。
	 * @return 删除版本是否成功，版本不存在时返回 false。
	 */
	public boolean deleteVersion(String name){
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("deleteVersion(String name)", "Handle_ObjectHasBeenDisposed","data_resources"));
		}
		// Blank names throw here, while unknown names return false after the existence check.
		if (null == name || name.trim().length() == 0|| name.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("name",
					"Global_StringIsNullOrEmpty",
					"data_resources"));
		}
		if(isExsitVersionName(name)){       
			//如果要删除的版本是当前版本则不可删除，抛出异常	   
			if (name.equalsIgnoreCase(this.getCurrentVersion().getName()))
              {
                  // The name is compared case-insensitively, so "Draft" is refused while the
                  // current version is named "draft". Whether native lookup also ignores case is
                  // up to native code.
                  throw new IllegalArgumentException(InternalResource.loadString("deleteVersion(String name)", "VersionManager_CurrentVersionCanNotBeDeleted","data_resources"));
              }
            //如果版本为根版本，则不可删除，抛出异常
              if (getVersionInfo(name).getID() == 1)
              {
            	  // getVersionInfo(name) cannot return null for a nonexistent name here, because
            	  // existence was checked above. The root is again identified by ID 1.
            	  throw new IllegalArgumentException(InternalResource.loadString("deleteVersion(String name)", "VersionManager_RootVersionCanNotBeDeleted", "data_resources"));
              }
            //如果版本存在子版本，则不可删除，抛出异常
              if (this.getChildVersions(name).length > 0)
              {
            	  // Uses the name overload of getChildVersions, which turns the name into an ID
            	  // and counts the children.
            	  throw new IllegalArgumentException(InternalResource.loadString("deleteVersion(String name)", "VersionManager_CurrentVersionHasChildVersionCanNotBeDeleted", "data_resources"));
              }
		  // Runs only after all three guards have passed.
		  return VersionManagerNative.jni_DeleteVersionByName(getHandle(), name);
		}
		
		return false;
	}
	
	/**
	 * 在版本管理器中查找指定 ID 的版本，如果查找到，则返回对应版本的版本信息对象，否则返回 null。
	 * @param id 指定用于查找版本信息的标识号。
	 * @return 指定 ID 版本的版本信息对象。
	 */
	public VersionInfo getVersionInfo(int id){
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("getVersionInfo(int id)", "Handle_ObjectHasBeenDisposed","data_resources"));
		}
		// An unknown ID returns null instead of throwing. Null is also returned if the native read
		// reports failure.
		if(!isExsitVersionID(id)){
			return null;
		}
		VersionInfo versionInfo = null;
		int[] intArray = new int[2];
		String[] strArray = new String[2];
		long[] longArray = new long[1];
		// Unlike createVersion, this lookup's boolean result decides whether a VersionInfo is
		// built.
		if(VersionManagerNative.jni_GetVersionByID(this.getHandle(), intArray, strArray, longArray, id)){
			Date date = null;
			if(longArray[0] != 0){
				date = toDate(longArray[0]);
			}
			versionInfo = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], date);
		}
		return versionInfo;
	}
	
	/**
	 * 在版本管理器中查找指定名称的版本，如果查找到，则返回对应版本的版本信息对象，否则返回 null。
	 * @param name 指定用于查找版本信息的名称。
	 * @return 指定 name 确定名称版本的版本信息对象。
	 */
	public VersionInfo getVersionInfo(String name){
		// The same lookup keyed by name: a blank name throws and an unknown name returns null.
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("deleteVersion(String name)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if (null == name || name.trim().length() == 0|| name.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("name",
					"Global_StringIsNullOrEmpty",
					"data_resources"));
		}
		if(!isExsitVersionName(name)){
			return null;
		}
		VersionInfo versionInfo = null;
		int[] intArray = new int[2];
		String[] strArray = new String[2];
		long[] longArray = new long[1];
		// Fills the same out-parameter layout as the other lookups, and the date handle is
		// released through toDate.
		if(VersionManagerNative.jni_GetVersionByName(this.getHandle(), intArray, strArray, longArray, name)){
			Date date = null;
			if(longArray[0] != 0){
				date = toDate(longArray[0]);
			}
			versionInfo = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], date);
		}
		return versionInfo;
	}
	
	/**
	 * 更新指定版本的版本信息对象的名称和描述信息。如果更新成功，则返回更新过的版本信息对象，否则返回 null。
	 * @param id 指定需要更新版本信息的版本的 ID。
	 * @param newName 指定新的版本名称。
	 * @param newDescription 指定新的版本描述。
	 * @return 返回更新之后的版本信息。
	 */
	public VersionInfo updateVersionInfo(int id,String newName,String newDescription){
		// Returns a new VersionInfo and does not touch m_currentVersion or m_rootVersion, so
		// cached objects keep their old name and description.
		if(getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("updateVersionInfo(int id,String newName,String newDescription)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!isExsitVersionID(id)){
			throw new IllegalArgumentException(InternalResource.loadString("id", "Version_IDIsNotExsit", "data_resources"));
		}
		// Both newName and newDescription must be non-blank, so an update cannot clear the
		// description.
		if(newName == null || newName.trim().length() == 0 || newName.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("newName", "Global_StringIsNullOrEmpty", "data_resources"));
		}
		if(newDescription == null || newDescription.trim().length() == 0 || newDescription.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("newDescription", "Global_StringIsNullOrEmpty", "data_resources"));
		}
		// Any existing name is rejected, including the version's own current name, so an update
		// must always supply a name different from every existing one.
		if(isExsitVersionName(newName)){
			throw new IllegalArgumentException(InternalResource.loadString("newName", "Global_SpecifiedNameAlreadyExist", "data_resources"));
		}
		VersionInfo versionInfo = null;
		// If the native update fails, null is returned. On success the version is read back by ID
		// to return the stored values.
		if(VersionManagerNative.jni_UpdateVersionInfo(this.getHandle(), id, newName, newDescription)){
			int[] intArray = new int[2];
			String[] strArray = new String[2];
			long[] longArray = new long[1];
			VersionManagerNative.jni_GetVersionByID(this.getHandle(), intArray, strArray, longArray, id);
			Date date = null;
			if(longArray[0] != 0){
				date = this.toDate(longArray[0]);
			}
			versionInfo = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], date);
		}
		return versionInfo;
	}
	
	/**
	 * 获取指定版本的所有子版本信息。
	 * @param id 指定版本的标识号。
	 * @return 返回所有指定版本的子版本信息。
	 */
	public VersionInfo[] getChildVersions(int id){
		if (this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("getChildVersions(int id)", 
					"Handle_ObjectHasBeenDisposed", 
					"data_resources"));
		}
		// An unknown ID throws here, so the deleteVersion guards only reach this point for
		// existing versions.
		if (!isExsitVersionID(id)){
			throw new IllegalArgumentException(InternalResource.loadString("id", 
					"Version_IDIsNotExsit", 
					"data_resources"));
		}	
		// Native code returns only the child IDs. Each one is then resolved by a separate native
		// lookup, so n children take n + 1 native calls after the existence check.
		int[] childsID = VersionManagerNative.jni_GetVersionsByID(this.getHandle(), id);
		// The array length always equals the number of child IDs, and an empty array means the
		// version has no children.
		VersionInfo[] versionInfos = new VersionInfo[childsID.length];
		for(int i=0; i<childsID.length; i++){
			int[] intArray = new int[2];
			String[] strArray = new String[2];
			long[] longArray = new long[1];
			// If a child's lookup fails, its slot stays null, so callers that read the entries
			// must allow for null elements.
			if(VersionManagerNative.jni_GetVersionByID(this.getHandle(), intArray, strArray, longArray, childsID[i])){
				Date date = null;
				if(longArray[0] != 0){
					date = toDate(longArray[0]);
				}
				versionInfos[i] = new VersionInfo(intArray[0], strArray[0], strArray[1], intArray[1], date);
			}
		}
		return versionInfos;
	}
	
	/**
	 * 获取指定版本的所有子版本信息。
	 * @param name 指定版本的名称。
	 * @return 返回所有指定版本的子版本信息。
	 */
	public VersionInfo[] getChildVersions(String name){
		if (this.getHandle() == 0)
        {
            throw new IllegalStateException(InternalResource.loadString("getChildVersions(String name)",
                    "Handle_ObjectHasBeenDisposed", "data_resources"));
            
        }
		// The name goes straight to the native existence check. An unknown name throws, and it is
		// reported with the ID resource key.
		if (!isExsitVersionName(name)){
			throw new IllegalArgumentException(InternalResource.loadString("name", 
					"Version_IDIsNotExsit", 
					"data_resources"));
		}	
		// Turns the name into an ID and delegates, so existence is checked a second time there.
		// getVersionInfo is non-null because of the check just above.
		return this.getChildVersions(this.getVersionInfo(name).getID());
	}
	
	/**
	 * 将指定的数据集注册到版本管理器中，注册后的数据集可以进行版本操作。
	 * @param dataset 指需要注册到版本管理器中的数据集。
	 * @return 注册是否成功。
	 */
	public boolean registerDataset(Dataset dataset){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("registerDataset(Dataset dataset)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		// The dataset is read at once, so a null dataset fails with NullPointerException. It must
		// equal this manager's datasource and be a vector dataset, and the same two checks guard
		// every dataset method below.
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		
		// Registration is decided only by native code. A false result means the registration was
		// refused and is not raised as an exception.
		return VersionManagerNative.jni_RegisterDataset(this.getHandle(), dataset.getHandle());
	}
	
	/**
	 * 将已经注册到当前版本管理器上的数据集取消注册。
	 * @param dataset 指定需要取消注册的数据集。
	 * @return 是否取消注册成功。
	 */
	public boolean unRegisterDataset(Dataset dataset){
 		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("unRegisterDataset(Dataset dataset) ", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		
		// Mirrors registerDataset, with the same ownership and vector checks before the native
		// call.
		return VersionManagerNative.jni_UnRegisterDataset(this.getHandle(), dataset.getHandle());
	}
	
	/**
	 * 当前版本和目标版本的数据合并操作。
	 * @param dataset 指定需要合并数据的数据集。
	 * @param targetVersionName 指定目标版本的名称。
	 * @param option 指定数据合并完成之后如何处理冲突数据的选项。
	 * @return 合并返回的结果数组。
	 */
	public int[] reconcile(Dataset dataset,String targetVersionName,VersionConflictOption option){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("reconcile(Dataset dataset, String targetVersionName,VersionConflictOption option) ", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// The target must be a non-blank, existing version name. Whether it may be reconciled with
		// the current version is decided only by the native status below.
		if (null == targetVersionName || targetVersionName.trim().length() == 0|| targetVersionName.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("targetVersionName",
					"Global_StringIsNullOrEmpty",
					"data_resources"));
		}
		if(!isExsitVersionName(targetVersionName)){
			throw new IllegalArgumentException(InternalResource.loadString("name", "Global_SpecifiedNameNotExist", "data_resources"));
		}
		// One-element out-parameter for the native status code, returned apart from the result
		// array.
		int[] temp = new int[1];	
		// The conflict option is passed to native code as its UGC value.
		int[] vRet = VersionManagerNative.jni_Reconcile(this.getHandle(), dataset.getHandle(),targetVersionName,option.getUGCValue(),temp);	
		// Statuses -1 to -4 each become an IllegalArgumentException with its own resource key,
		// checked in that order. Any other status returns vRet unchanged, whatever its contents.
		if(temp[0] == -1){
			throw new IllegalArgumentException(InternalResource.loadString("name", "TagetVersionIsNotCurrentVersionParent", "data_resources"));
		}
		if(temp[0] == -2){
			throw new IllegalArgumentException(InternalResource.loadString("name", "CurrentVersionIsBeingEdited", "data_resources"));
		}
		if(temp[0] == -3){
			throw new IllegalArgumentException(InternalResource.loadString("name", "CurrentVersionIsBeingReconciled", "data_resources"));
		}
		if(temp[0] == -4){
			throw new IllegalArgumentException(InternalResource.loadString("name", "TagetVersionIsBeingReconciled", "data_resources"));
		}
		return vRet;
	}
	
	/**
	 * 当前版本和目标版本的数据合并操作。
	 * @param dataset 指定需要合并数据的数据集。
	 * @param targetVersionID 指定目标版本的标识号。
	 * @param option 指定数据合并完成之后如何处理冲突数据的选项。
	 * @return 合并返回的结果数组。
	 */
	public int[] reconcile(Dataset dataset,int targetVersionID, VersionConflictOption option){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString(" reconcile(Dataset dataset, int targetVersionID,FVersionConflictOption option) ", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// Turns the ID into a name and delegates, so the handle and dataset checks run twice. The
		// ID must exist, since getVersionInfo returns null for an unknown ID and getName is called
		// on that result.
		return this.reconcile(dataset, this.getVersionInfo(targetVersionID).getName(), option);
	}
	
	/**
	 * 将更改提交至数据库。
	 * @param dataset 指定需要提交的数据集。
	 * @return 是否提交成功。
	 */
	public boolean commit(Dataset dataset){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("commit(Dataset dataset) ", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// Commits the dataset's changes through native code and returns its boolean result without
		// any status mapping.
		return VersionManagerNative.jni_Commit(this.getHandle(), dataset.getHandle());
	}
	
	/**
	 * 对合并时处于冲突状态的数据进行合并处理。
	 * @param dataset 指定需要合并数据的数据集。
	 * @param conflictID 指定要合并的数据的标识号。
	 * @param option 指定冲突数据的处理选项。
	 * @return 合并是否成功。
	 */
	public boolean transactConflict(Dataset dataset,int conflictID, VersionConflictOption option){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("transactConflict(Dataset dataset,int conflictID, VersionConflictOption option)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// conflictID is not validated on the Java side. Only native code decides whether it names
		// a conflict.
		return VersionManagerNative.jni_TransactConflict(this.getHandle(), dataset.getHandle(), conflictID, option.getUGCValue());
	}
	
	/**
	 * 保存指定数据集的版本信息。
	 * @param dataset 指需要保存的数据集。
	 * @return 是否保存成功。
	 */
	public boolean saveVersion(Dataset dataset){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("saveVersion(Dataset dataset)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// Saving is decided only by native code, after the same ownership and vector checks.
		return VersionManagerNative.jni_SaveVersion(this.getHandle(), dataset.getHandle());
	}
	
	/**
	 * 判断 dataset 对象关联的数据集版本信息是否需要进行保存。当版本信息需要保存时，返回值为 true，否则返回值为 false。
	 * @param dataset 需要保存版本信息的数据集
	 * @return 是否需要保存版本信息
	 */
	public boolean isSaveNeeded(Dataset dataset){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("isSaveNeeded(Dataset dataset)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// Reports the native answer directly. Only the handle and dataset checks run beforehand.
		return VersionManagerNative.jni_IsSaveNeeded(this.getHandle(), dataset.getHandle());
	}
	
	/**
	 * 检验指定 childVersionID 的版本和 ancestorVersionID 的版本之间是否存在继承关系，存在则返回 true，否则返回 false。
	 * @param childVersionID 指定用于检查的孩子版本。
	 * @param ancestorVersionID 指定用于检查的祖先版本。
	 * @return 指定 childVersionID 的版本和 ancestorVersionID 的版本之间是否存在继承关系，存在则返回 true，否则返回 false。
	 */
	public boolean checkInheritingRelation(int childVersionID, int ancestorVersionID){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("checkInheritingRelation(int childVersionID,int ancestorVersionID) ", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		// Both IDs must exist, and checking the child first means an unknown child is reported
		// even when the ancestor is also unknown.
		if(!this.isExsitVersionID(childVersionID)){
			throw new IllegalArgumentException(InternalResource.loadString("childVersionID", "Version_IDIsNotExsit", "data_resources"));
		}
		
		if(!this.isExsitVersionID(ancestorVersionID)){
			throw new IllegalArgumentException(InternalResource.loadString("ancestorVersionID", "Version_IDIsNotExsit", "data_resources"));
		}
		
		// The IDs are turned into names and checked again by the name overload. The relation
		// itself is always answered by native code using names.
		return this.checkInheritingRelation(this.getVersionInfo(childVersionID).getName(), this.getVersionInfo(ancestorVersionID).getName());
	}
	
	/**
	 * 检验指定 childVersionName 的版本和 ancestorVersionName 的版本之间是否存在继承关系，存在则返回 true，否则返回 false。
	 * @param childVersionName 指定用于检查的孩子版本名称。
	 * @param ancestorVersionName 指定用于检查的祖先版本名称。
	 * @return 指定 childVersionName 的版本和 ancestorVersionName 的版本之间是否存在继承关系，存在则返回 true，否则返回 false。
	 */
	public boolean checkInheritingRelation(String childVersionName, String ancestorVersionName){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("checkInheritingRelation(String childVersionName, String ancestorVersionName)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if (null == childVersionName || childVersionName.trim().length() == 0|| childVersionName.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("childVersionName",
					"Global_StringIsNullOrEmpty",
					"data_resources"));
		}
		if (null == ancestorVersionName || ancestorVersionName.trim().length() == 0|| ancestorVersionName.length() == 0){
			throw new IllegalArgumentException(InternalResource.loadString("ancestorVersionName",
					"Global_StringIsNullOrEmpty",
					"data_resources"));
		}
		if(!isExsitVersionName(childVersionName)){
			throw new IllegalArgumentException(InternalResource.loadString("childVersionID","Version_IDIsNotExsit", "data_resources"));
		}
		if(!isExsitVersionName(ancestorVersionName)){
			throw new IllegalArgumentException(InternalResource.loadString("ancestorVersionID", "Version_IDIsNotExsit", "data_resources"));
		}
		
		// Runs only after both names have passed the blank and existence checks.
		return VersionManagerNative.jni_CheckInheritingRelationByName(this.getHandle(), childVersionName, ancestorVersionName);	
	}
	
	/**
	 * 返回合并之后当前版本上的数据记录。
	 * @param dataset 要进行数据集合并的数据集。
	 * @param queryParameter 检索过滤条件，游标类型不能为 CursorType.DYNAMIC。
	 * @return 返回合并之后当前版本上的数据记录集。
	 */
	public Recordset getReconcileCurrentRecordset(Dataset dataset,QueryParameter queryParameter){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("getReconcileCurrentRecordset(Dataset dataset,QueryParameter queryParameter) ", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// A null queryParameter and a DYNAMIC cursor both raise NullPointerException, each with
		// its own resource key, so only a static cursor type gets through.
		if (queryParameter == null)
        {
            throw new NullPointerException(InternalResource.loadString("queryParameter", "Global_ArgumentNull", "data_resources"));
        }

        if (queryParameter.getCursorType().equals(CursorType.DYNAMIC))
        {
            throw new NullPointerException(InternalResource.loadString("queryParameter", "QueryParameterMustBeStaticCursor", "data_resources"));
        }
		// A zero native handle means no recordset, and null is returned instead of throwing.
		long handle = VersionManagerNative.jni_GetReconcileCurrentRecordset(this.getHandle(), dataset.getHandle(), queryParameter.getHandle());
		Recordset recordset = null;
		if(handle != 0){
			// The cast to DatasetVector relies on the isVector check above. The Recordset wraps
			// the native handle together with that dataset.
			recordset = new Recordset(handle, (DatasetVector) dataset);
		}
		// Using queryParameter after the native call keeps it reachable until the call has used
		// its handle, so garbage collection cannot release its native object during the call.
		InternalHandleDisposable.makeSureNativeObjectLive(queryParameter);
		return recordset;
	}
	
	/**
	 *  返回合并之后目标版本上的数据集记录。
	 * @param dataset 要进行数据集合并的数据集。
	 * @param queryParameter 检索过滤条件，游标类型不能为 CursorType.DYNAMIC。
	 * @return 返回合并之后目标版本上的数据集记录集。
	 */
	public Recordset getReconcileTargetRecordset(Dataset dataset, QueryParameter queryParameter){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("getReconcileTargetRecordset(Dataset dataset, QueryParameter queryParameter)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		// Here the query checks run before the vector check, unlike in the other two recordset
		// methods. The same inputs still fail, and only the error reported for a call that breaks
		// both checks differs.
		if (queryParameter == null)
        {
            throw new NullPointerException(InternalResource.loadString("queryParameter", "Global_ArgumentNull", "data_resources"));
        }

        if (queryParameter.getCursorType().equals(CursorType.DYNAMIC))
        {
            throw new NullPointerException(InternalResource.loadString("queryParameter", "QueryParameterMustBeStaticCursor", "data_resources"));
        }
        
		if(!Dataset.isVector(dataset)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
		}
		// Same handling as getReconcileCurrentRecordset: a zero handle gives null, and
		// queryParameter is kept reachable afterwards.
		long handle = VersionManagerNative.jni_GetReconcileTargetRecordset(this.getHandle(), dataset.getHandle(), queryParameter.getHandle());
		Recordset recordset = null;
		if(handle != 0){
			recordset = new Recordset(handle, (DatasetVector) dataset);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(queryParameter);
		return recordset;
	}
	
	/**
	 * 返回合并之后两个版本上进行合并的数据集记录。
	 * @param dataset 要进行数据集合并的数据集。
	 * @param queryParameter 检索过滤条件，游标类型不能为 CursorType.DYNAMIC。
	 * @return 返回合并之后两个版本上进行合并的数据集记录。
	 */
	public Recordset getReconcileCommonRecordset(Dataset dataset, QueryParameter queryParameter){
		if(this.getHandle() == 0){
			throw new IllegalStateException(InternalResource.loadString("getReconcileCommonRecordset(Dataset dataset, QueryParameter queryParameter)", "Handle_ObjectHasBeenDisposed", "data_resources"));
		}
		if(!dataset.getDatasource().equals(m_datasource)){
			throw new IllegalStateException(InternalResource.loadString("dataset", "DatasetMustContainInDatasource", "data_resources"));
		}
		
		 if (!Dataset.isVector(dataset))
         {
             throw new IllegalStateException(InternalResource.loadString("dataset", "UnsupprotDatasetType", "data_resources"));
         }
         if (queryParameter == null) {
             throw new NullPointerException(InternalResource.loadString("queryParameter", "Global_ArgumentNull", "data_resources"));
         }

        if (queryParameter.getCursorType().equals(CursorType.DYNAMIC)) {
             throw new NullPointerException(InternalResource.loadString("queryParameter", "QueryParameterMustBeStaticCursor", "data_resources"));
         }
		// Same flow as the other two recordset methods, using the native call for records
		// reconciled on both versions.
		long handle = VersionManagerNative.jni_GetReconcileCommonRecordset(this.getHandle(), dataset.getHandle(), queryParameter.getHandle());
		Recordset recordset = null;
		if(handle != 0){
			recordset = new Recordset(handle, (DatasetVector) dataset);
		}
		InternalHandleDisposable.makeSureNativeObjectLive(queryParameter);
		return recordset;	
	}
	
	/**
	 * 判断指定名称的版本是否存在。
	 * @param versionName 指定需要判断的版本的名称。
	 * @return 返回指定版本是否存在。
	 */
	boolean isExsitVersionName(String versionName){
		// Package-private with no handle check, so callers must check the handle first, as every
		// public method here does. Most name-based methods use it before doing native work.
		return VersionManagerNative.jni_IsExsitVersionName(this.getHandle(), versionName);
	}
	
	
	/**
	 * 判断指定 ID 的版本是否存在。
	 * @param versionID 指定需要判断的版本的 ID。
	 * @return 返回指定版本是否存在。
	 */
	boolean isExsitVersionID(int versionID){
		// The ID counterpart of isExsitVersionName, likewise unguarded and relied on by every
		// ID-based public method.
		return VersionManagerNative.jni_IsExsitVersionID(this.getHandle(),versionID);
	}
	
	// 将本地日期对象转换为 Date 并释放本地对象，解析失败时返回 null
	Date toDate(long handle){
		// A new formatter on each call, so no SimpleDateFormat instance is shared between calls.
		// The native string must match this pattern exactly to produce a Date.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date = null;
		try {
			// Any parse failure, or an exception from the native string call, is swallowed and
			// leaves date null. A VersionInfo can therefore have a null date even when the date
			// handle was nonzero.
			date = format.parse(VersionManagerNative.jni_GetDateString(handle));
		} catch (Exception e) {
		}
		// The native date is released after the parse whether or not the parse succeeded. Each
		// handle must be passed here only once and not used afterwards.
		VersionManagerNative.jni_DeleteDate(handle);
		return date;
	}
	
	 /**
	  * Clears both version caches and the datasource, then sets the handle to 0, so every public
	  * method throws IllegalStateException from then on.
	  */
	 @Override
	    protected void clearHandle()
	    {
		 this.m_currentVersion = null;
		 this.m_rootVersion = null;
	        m_datasource = null;
	        this.setHandle(0);
	    }
}

/*
 * Wraps a native entity manager for skeletons, materials and texture data, either unbound or bound
 * to a MODEL-type DatasetVector. Lookups pass the bound dataset's handle, or 0 when unbound, and
 * wrap any nonzero handle that comes back. append and update send an entity's handles to native
 * code and return a new wrapper around the handle it returns. updateDataset, save and reset act on
 * the bound dataset: save and reset throw when none is usable, while updateDataset just returns.
 * Every argument or state error in this class is thrown as UnsupportedOperationException with a
 * message from InternalResource.
 */
package com.torrerio.data;

import java.util.ArrayList;

public class ModelEntityManager extends InternalHandleDisposable{
	/**
	 * The bound dataset, null after the no-argument constructor; its handle is read again on each
	 * call, so a dataset disposed later counts as unbound.
	 */
	private DatasetVector m_pDT;

	public ModelEntityManager(){
		// Creates a native manager with no dataset, so lookups pass dataset handle 0, and save and
		// reset throw.
		setHandle(ModelEntityManagerNative.jni_New(), true);
	}
	
	public ModelEntityManager(DatasetVector dt){
		if(dt == null){
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// The field is set before the handle and type checks, which read through it.
		m_pDT = dt;
		long datasetHandle = dt.getHandle();
		
		if(0 == datasetHandle){
			String message = InternalResource.loadString("dataset", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		// Only datasets of type MODEL are accepted.
		if(dt.getType() != DatasetType.MODEL){
			String message = InternalResource.loadString("dataset", "Invalid_ArgumentValue", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		setHandle(ModelEntityManagerNative.jni_New(datasetHandle), true);
		
	}
	
	/**
	 * The name is passed to native code unchecked, including null.
	 */
	public boolean isExisted(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		return ModelEntityManagerNative.jni_IsExisted(this.getHandle(), name);
		
	}
	
	/**
	 * A null array from native code gives an empty list, so callers never get null; otherwise the
	 * names keep native order.
	 */
	public ArrayList<String> getMaterialNames(){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		String[] nameArray = ModelEntityManagerNative.jni_GetMaterialNames(this.getHandle());
		
		ArrayList<String> piRet = new ArrayList<String>();
		
		if (nameArray == null)
		{
			return piRet;
		}else{
			int i;
			for(i = 0; i <nameArray.length; i++)
			{
				piRet.add(nameArray[i]);
			}
			return piRet;
		}
		
	}
	
	/**
	 * Same pattern as getMaterialNames: a null native array becomes an empty list.
	 */
	public ArrayList<String> getSkeletonNames(){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		String[] nameArray = ModelEntityManagerNative.jni_GetSkeletonNames(this.getHandle());
		
		ArrayList<String> piRet = new ArrayList<String>();
		
		if (nameArray == null)
		{
			return piRet;
		}else{
			int i;
			for(i = 0; i <nameArray.length; i++)
			{
				piRet.add(nameArray[i]);
			}
			return piRet;
		}
		
	}
		
	/**
	 * Same null-to-empty rule, applied to texture names.
	 */
	public ArrayList<String> getTextureNames()
	{
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		String[] nameArray = ModelEntityManagerNative.jni_GetTextureNames(this.getHandle());
		
		ArrayList<String> piRet = new ArrayList<String>();
		
		if (nameArray == null)
		{
			return piRet;
		}else{
			int i;
			for(i = 0; i <nameArray.length; i++)
			{
				piRet.add(nameArray[i]);
			}
			return piRet;
		}
	}

	public String getAvailableName(String prefix){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		return ModelEntityManagerNative.jni_GetAvailableName(this.getHandle(), prefix);
	}
	
	public Skeleton getSkeleton(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		// Stays 0 when no dataset is bound or the bound one is disposed.
		long datasetHandle = 0;
		if(m_pDT != null){
			datasetHandle = m_pDT.getHandle();
		}
		long lStr = ModelEntityManagerNative.jni_GetSkeleton(this.getHandle(), name,datasetHandle);
		
		// A zero native handle becomes null instead of a wrapper.
		if(lStr == 0){
			return null;
		}else{
			// The returned Skeleton is given this manager.
			return new Skeleton(lStr,this);
		}
	}
	
	public Material3D getMaterial(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		long datasetHandle = 0;
		if(m_pDT != null){
			datasetHandle = m_pDT.getHandle();
		}
		long lStr = ModelEntityManagerNative.jni_GetMaterial(this.getHandle(), name, datasetHandle);
		
		if(lStr == 0){
			return null;
		}else{
			return new Material3D(lStr,this);
		}
	}
	
	public TextureData getTextureData(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		long datasetHandle = 0;
		if(m_pDT != null){
			datasetHandle = m_pDT.getHandle();
		}
		
		long lStr = ModelEntityManagerNative.jni_GetTextureData(this.getHandle(), name,datasetHandle);
		
		if(lStr == 0){
			return null;
		}else{
			// TextureData is built from the handle alone; it does not get the manager as Skeleton
			// and Material3D do.
			return new TextureData(lStr);
		}

	}
	
	public Skeleton append(Skeleton skeleton){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if(skeleton == null){
			String message = InternalResource.loadString("skeleton", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);	
		}
		
		if(skeleton.getHandle() == 0){
			String message = InternalResource.loadString("skeleton", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		

		// The material's texture handles are gathered into an array in list order for the native
		// call.
		Material3D lMat = skeleton.getMaterial();
		
		
		ArrayList<TextureData> p_pTex = lMat.getTextures();
		long[] lTexArr = new long[p_pTex.size()];
		for(int i=0;i < p_pTex.size();i++)
		{
			lTexArr[i] = p_pTex.get(i).getHandle(); 
		}

		// Only the handle from this call survives: afterward the material and every texture
		// wrapper are disposed and the list is emptied.
		long skHandle = ModelEntityManagerNative.jni_AppendSkeleton(this.getHandle(), skeleton.getHandle(),lMat.getHandle(), lTexArr);
		lMat.dispose();
		
		for(TextureData texData : p_pTex){
			texData.dispose();
		}
		p_pTex.clear();

		return new Skeleton(skHandle,this);
	}
	
	public Model append(Model model){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		// Only null is checked here; the model's handle goes to native code as it is.
		if(model == null){
			String message = InternalResource.loadString("model", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		long skHandle = ModelEntityManagerNative.jni_AppendModel(this.getHandle(), model.getHandle());
		return new Model(skHandle);
	}

	/**
	 * Same steps as append(Skeleton), but getMaterial is called twice and nothing is disposed
	 * after the native call.
	 */
	public Skeleton update(Skeleton skeleton){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if(skeleton == null){
			String message = InternalResource.loadString("skeleton", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);	
		}
		
		long lMat = skeleton.getMaterial().getHandle();
		ArrayList<TextureData> p_pTex = skeleton.getMaterial().getTextures();
		long[] lTexArr = new long[p_pTex.size()];
		for(int i=0;i < p_pTex.size();i++)
		{
			lTexArr[i] = p_pTex.get(i).getHandle();
		}
		
		long skHandle = ModelEntityManagerNative.jni_UpdateSkeleton(this.getHandle(), skeleton.getHandle(),lMat, lTexArr);
		return new Skeleton(skHandle,this);
		
	}
	
	public Model update(Model model){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if(model == null){
			String message = InternalResource.loadString("model", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		long skHandle = ModelEntityManagerNative.jni_UpdateModel(this.getHandle(), model.getHandle());
		return new Model(skHandle);
		
	}
	
	public boolean deleteSkeleton(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		// An empty name is rejected like null, with the same message key.
		if(name == null || name.equals("")){
			String message = InternalResource.loadString("name", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		return ModelEntityManagerNative.jni_DeleteSkeleton(this.getHandle(), name);
	}
	
	public boolean deleteMaterial(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if(name == null || name.equals("")){
			String message = InternalResource.loadString("name", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		return ModelEntityManagerNative.jni_DeleteMaterial(this.getHandle(), name);
	}
	
	public boolean deleteTextureData(String name){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		if(name == null || name.equals("")){
			String message = InternalResource.loadString("name", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		return ModelEntityManagerNative.jni_DeleteTextureData(this.getHandle(), name);
	}
	
	
	public void updateDataset(){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		// With no usable dataset this returns quietly, while save and reset throw.
		if(m_pDT == null || m_pDT.getHandle() == 0){
			return;
		}
		
		ModelEntityManagerNative.jni_UpdateDataset(this.getHandle(), m_pDT.getHandle());
		return;
	}
	
	public void save(){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		// Saving needs a bound, live dataset; a missing one is reported as a null argument.
		if(m_pDT == null || m_pDT.getHandle() == 0){
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		ModelEntityManagerNative.jni_Save(this.getHandle(), m_pDT.getHandle());
		return;
	}
	
	public void reset(){
		if(this.getHandle() == 0){
			String message = InternalResource.loadString("EntityManager", "Handle_ObjectHasBeenDisposed", "data_resources");
			throw new UnsupportedOperationException(message);
		}

		if(m_pDT == null || m_pDT.getHandle() == 0){
			String message = InternalResource.loadString("dataset", "Global_ArgumentNull", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		ModelEntityManagerNative.jni_Reset(this.getHandle(), m_pDT.getHandle());
	}

	/**
	 * Disposing twice throws, because clearHandle sets the handle to 0 after the native delete,
	 * and any later call on this object then throws as well.
	 */
	@Override
	public void dispose(){
		if(0 == this.getHandle()){
			String message = InternalResource.loadString("dispose()", "Handle_UndisposableObject", "data_resources");
			throw new UnsupportedOperationException(message);
		}
		
		ModelEntityManagerNative.jni_Delete(this.getHandle());
		clearHandle();
	}
}

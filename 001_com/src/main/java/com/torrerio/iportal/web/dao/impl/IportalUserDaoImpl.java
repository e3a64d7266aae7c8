/*
 * Reads and writes portal user records through statements in the "IportalUserMapper" namespace on
 * an injected SqlSession. The password question is stored as JSON text, which selectPwdQuestion
 * parses with fastjson into an IportalPasswordQuestion. selectUserInfos reuses that method to
 * attach a question to each user it returns, at the cost of one extra query per user. Updates
 * report success only when exactly one row changed.
 */
package com.torrerio.iportal.web.dao.impl;

import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.dao.IportalUserDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository(value = "iportalUserDao")
public class IportalUserDaoImpl implements IportalUserDao {

	@Autowired
	public SqlSession session;

	@Override
	public boolean insertUser(IportalUser user) {
		// A null user, or a user without a name, is rejected before any insert.
		if(user ==null||user.name==null){
			return false;
		}
		int insert = session.insert("IportalUserMapper.insertUserInfo", user);
		return insert>0?true:false;
	}

	@Override
	public IportalUser selectUserInfo(String userName) {
		return session.selectOne("IportalUserMapper.selectUserInfo", userName);
	}

	@Override
	public IportalPasswordQuestion selectPwdQuestion(String userName) {
		// The statement returns the question as a JSON string. It is parsed into a JSONObject and
		// then converted to IportalPasswordQuestion by property name.
		String selectOne = session.selectOne("IportalUserMapper.selectpwdQuestion", userName);
		JSONObject jsonObject = (JSONObject) JSONObject.parse(selectOne);
		return JSONObject.toJavaObject(jsonObject, IportalPasswordQuestion.class);
	}

	@Override
	public boolean updateUserInfo(IportalUser user) {
		// Exactly one updated row is success; zero rows (no such user) or several rows return
		// false.
		int update = session.update("IportalUserMapper.updateUserInfo", user);
		return update==1?true:false;
	}

	@Override
	public boolean deleteUserInfo(List<String> userName) {
		if(userName==null||userName.size()==0){
			return false;
		}
		// The whole name list goes in as one parameter, so a single statement handles every name.
		// True if any row was deleted.
		int delete = session.delete("IportalUserMapper.deleteUserInfos", userName);
		return delete>0?true:false;
	}

	@Override
	public boolean isNicknameRegistered(String nickName) {
		// Registered means at least one user already has this nickname.
		int count = session.selectOne("IportalUserMapper.selectCountByNickname",nickName);
		return count > 0?true:false;
	}

	@Override
	public boolean updateEmail(String userName, String email) {
		// The map keys must match the parameter names that the mapped statement reads.
		Map<String,String> param = new HashMap<String,String>();
		param.put("name", userName);
		param.put("email", email);
		int update = session.update("IportalUserMapper.updateEmail", param);
		return update==1?true:false;
	}

	@Override
	public boolean updateNickname(String userName, String nickname) {
		Map<String,String> param = new HashMap<String,String>();
		param.put("name", userName);
		param.put("nickname", nickname);
		int update = session.update("IportalUserMapper.updateNickname", param);
		return update==1 ? true :false;
	}

	@Override
	public List<String> selectAllUserNames() {
		return session.selectList("IportalUserMapper.selectAllUserNames");
	}

	@Override
	public List<IportalUser> selectUserInfos(UserSearchParameter param) {
		List<IportalUser> list = session.selectList("IportalUserMapper.selectUserInfos", param);
		// A null or empty result is returned as it is, and the per-user lookups are skipped.
		if(list==null||list.size()<=0){
			return list;
		}
		// Each user costs one more query to load and parse the question, which overwrites
		// passwordQuestion on the returned object. For 20 users that makes 21 queries in total.
		for(IportalUser user :list){
			IportalPasswordQuestion question = selectPwdQuestion(user.name);
			user.passwordQuestion = question;
		}
		return list;
	}

	@Override
	public boolean updatePasswordQuestion(String name, String newQuestion) {
		// A null newQuestion skips the update and leaves update at 0, so the method returns false.
		int update = 0;
		if(newQuestion!=null){
			Map<String,Object> param = new HashMap<String,Object>();
			param.put("userName", name);
			param.put("passwordQuestion", newQuestion);
			update = session.update("IportalUserMapper.updatePasswordQuestion", param);
		}
		return update==1?true:false;
	}

}

/*
 * Looks up, creates and updates portal user profiles through IportalUserDao, with one method per
 * editable field. Reads go through a UserGetter strategy: until setSecurityInfoDAO is called it
 * returns the portal's own user row, and afterwards it merges the security layer's User with the
 * portal row's email, nickname and password question. The strategy is replaced, not layered, so
 * the last setSecurityInfoDAO call decides where reads come from.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;
import com.torrerio.iportal.web.components.IportalSecurityComponent;
import com.torrerio.iportal.web.dao.IportalUserDao;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityInfoDAOAware;
import com.torrerio.services.security.User;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("iportalSecurityComponent")
public class IportalSecurityComponentImpl implements IportalSecurityComponent,
		SecurityInfoDAOAware {
	@Autowired
	IportalUserDao userDao;
	private SecurityInfoDAO securityInfoDAO;
	/**
	 * Swapped by setSecurityInfoDAO; getUserInfo delegates to whichever instance is current.
	 */
	private UserGetter userGetter;

	public IportalSecurityComponentImpl() {
		// Default strategy reading only the portal table; userDao is read when fetchUserInfo runs,
		// not at construction, so field injection has happened by then.
		userGetter = new UserGetter() {

			@Override
			IportalUser fetchUserInfo(String userName) {
				return userDao.selectUserInfo(userName);
			}
		};
	}

	@Override
	@Transactional
	public boolean addUserInfo(IportalUser user) {
		// A name that already has a row returns false instead of inserting a second one.
		if (userDao.selectUserInfo(user.name) != null) {
			return false;
		}
		return userDao.insertUser(user);
	}

	@Override
	public IportalUser getUserInfo(String userName) {
		return userGetter.fetchUserInfo(userName);
	}

	@Override
	public boolean updateUserInfo(IportalUser user) {
		// The password question is serialized to JSON and written by a second call, only after the
		// main update reports success.
		if (userDao.updateUserInfo(user)) {
			userDao.updatePasswordQuestion(user.name,
					JsonConverter.toJson(user.passwordQuestion));
			return true;
		}
		return false;
	}

	@Override
	public void setSecurityInfoDAO(final com.torrerio.services.security.SecurityInfoDAO securityInfoDAO) {
		this.securityInfoDAO = securityInfoDAO;
		this.userGetter = new UserGetter() {

			@Override
			IportalUser fetchUserInfo(String userName) {
				// The security layer decides whether the user exists: with no record there, the
				// portal row, possibly null, is returned as is.
				User user = IportalSecurityComponentImpl.this.securityInfoDAO.getUser(userName);
				IportalUser iportalUser = userDao.selectUserInfo(userName);
				if (user == null) {
					return iportalUser;
				}
				// Identity comes from the security User; only email, nickname and the password
				// question are taken from the portal side, the question through its own query.
				IportalUser retVal = new IportalUser(user);
				if (iportalUser != null) {
					retVal.email = iportalUser.email;
					retVal.nickname = iportalUser.nickname;
					retVal.passwordQuestion = userDao
							.selectPwdQuestion(userName);
				}
				return retVal;
			}
		};
	}

	/**
	 * Resolves a user name to an IportalUser; its implementations are the anonymous classes built
	 * in the constructor and in setSecurityInfoDAO.
	 */
	abstract static class UserGetter {
		abstract IportalUser fetchUserInfo(String userName);

	}

	@Override
	public boolean isNicknameRegistered(String nickname) {
		return userDao.isNicknameRegistered(nickname);
	}

	@Override
	public boolean updateEmail(String userName, String email) {
		// A blank user name is rejected before the DAO is touched; the email itself is not
		// checked.
		if (StringUtils.isBlank(userName)){
			return false;
		}
		return userDao.updateEmail(userName, email);
	}

	@Override
	public boolean updateNickname(String userName, String nickname) {
		if (StringUtils.isBlank(userName)){
			return false;
		}
		return userDao.updateNickname(userName, nickname);
	}

	@Override
	public List<IportalUser> getUserInfos(UserSearchParameter param) {
		return userDao.selectUserInfos(param);
	}

	@Override
	public boolean updatePasswordQuestion(String userName, String passwordQuestion) {
		// Unlike updateUserInfo, the question string is stored as given, without JSON conversion.
		if (StringUtils.isBlank(userName) || StringUtils.isBlank(passwordQuestion)) {
			return false;
		}
		return userDao.updatePasswordQuestion(userName, passwordQuestion);
	}
}

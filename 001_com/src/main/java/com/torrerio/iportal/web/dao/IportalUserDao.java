package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.IportalPasswordQuestion;
import com.torrerio.iportal.web.commontypes.IportalUser;
import com.torrerio.iportal.web.commontypes.UserSearchParameter;

import java.util.List;

/**
 * 用于操作用户相关的数据库操作接口
 */
public interface IportalUserDao {

    /**
     * 插入用户信息
     *
     * @param user 用户信息
     * @return 是否插入成功
     */
    boolean insertUser(IportalUser user);

    /**
     * 用户查询用户信息
     *
     * @param userName 用户名id
     * @return 用户信息
     */
    IportalUser selectUserInfo(String userName);

    /**
     * 查询用户的密保问题
     * @param userName 用户名称
     * @return 密保问题
     */
    IportalPasswordQuestion selectPwdQuestion(String userName);

    /**
     * 更新用户信息
     *
     * @param user 用户信息
     * @return 是否更新成功
     */
    boolean updateUserInfo(IportalUser user);

    /**
     * 删除用户， 物理删除
     *
     * @param userName 用户名id
     * @return 是否删除成功
     */
    boolean deleteUserInfo(List<String> userName);

    /**
     * 判断用户是否存在（userName和nickname）
     * @param nickname 昵称
     * @return true,用户名或昵称已存在
     */
    boolean isNicknameRegistered(String nickname);

    /**
     * 更新用户邮箱信息
     * @param userName 用户名
     * @param email 邮箱
     * @return 是否更新成功
     */
    boolean updateEmail(String userName, String email);

    /**
     * 更新用户昵称
     * @param userName 用户名
     * @param nickname 昵称
     * @return 是否更新成功
     */
    boolean updateNickname(String userName, String nickname);

    /**
     * 获取所有用户名
     *
     * @return 非DR的用户信息
     */
    List<String> selectAllUserNames();

    /**
     * 条件查询用户信息
     *
     * @param parameter 查询条件
     * @return 返回用户集合
     */
    List<IportalUser> selectUserInfos(UserSearchParameter parameter);

    /**
     * 更新用户的密码问题与答案
     * @param userName 用户名
     * @param newAnswer 答案
     * @return 是否更新成功
     */
    boolean updatePasswordQuestion(String userName, String newAnswer);

}

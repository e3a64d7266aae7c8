/*
 * Checks a login request by comparing the user name and password parsed from the client message
 * with the gp.user and gp.password configuration properties, and answers with a plain success or a
 * failure message.
 */
package com.torrerio.geoprocessor.modeleroperate;

import com.torrerio.geoprocessor.jobscheduling.manager.ISchedulerAction;
import com.torrerio.geoprocessor.jobscheduling.resource.ConfigResourceLoader;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.LoginMessParser;
import com.torrerio.geoprocessor.jobscheduling.resource.messparser.MessParserFactory;
import com.torrerio.geoprocessor.jobscheduling.util.MessBlockToClient;

import java.util.Map;
import java.util.Properties;

public class Login implements ISchedulerAction {

    @Override
    public String doAction(String clientMess, Map clientMessMap) {
        MessParserFactory parserFactory = MessParserFactory.getInstace();
        // 解析客户端发送过来的登录信息
        LoginMessParser parser = (LoginMessParser)parserFactory
                .create(18, clientMess);
        parser.doParser();
        String userName = parser.getUserName();
        String password = parser.getPassword();
        // 获取指定封装登录反馈信息的对象
        MessBlockToClient mbtc = MessBlockToClient.getInstance();
        // 获取配置文件中的用户名和密码
        Properties prop = ConfigResourceLoader.getInstance().getProp();
        String configUserName = prop.getProperty("gp.user");
        String configUserPassword = prop.getProperty("gp.password");
        // 用户名和密码一致
        if (userName.equals(configUserName)
                && password.equals(configUserPassword)) {
            return mbtc.operateSuccess();
        }
        // 用户名或密码错误
        else {
            return mbtc.operateFailWithMess("用户名或秘密错误.");
        }
    }
}

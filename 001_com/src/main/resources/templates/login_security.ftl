<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.productType} login</title>
</head>
<body>
<h1>${resource.productType} login</h1>
<#if resource.content.succeed??>
<p id="loginresult"><#if resource.content.succeed>Logged in.<#else>Login failed. ${resource.content.reason!""}</#if></p>
</#if>
<form id="login" onsubmit="return login();">
<p><label>User name <input name="username" type="text"></label></p>
<p><label>Password <input name="password" type="password"></label></p>
<p><label><input name="rememberme" type="checkbox"> Remember me</label></p>
<p><button type="submit">Log in</button></p>
</form>
<#if (resource.content.casRealmEnabled!"false") == "true">
<p><a href="${resource.content.casLoginURL}">CAS login</a></p>
</#if>
<#if resource.content.oAuthConfigs??>
<ul>
<#list resource.content.oAuthConfigs as oAuthConfig>
<li><a href="${resource.contextPath}/services/security/login/${oAuthConfig.loginType?lower_case}">${oAuthConfig.loginType}</a></li>
</#list>
</ul>
</#if>
<p id="message"></p>
<script>
function login() {
    var form = document.getElementById("login");
    var info = {username: form.username.value, password: form.password.value, rememberme: form.rememberme.checked};
    var message = document.getElementById("message");
    var request = new XMLHttpRequest();
    request.open("POST", "${resource.contextPath}/services/security/login.json");
    request.setRequestHeader("Content-Type", "application/json");
    request.onload = function () {
        var result = request.status < 400 ? JSON.parse(request.responseText) : null;
        if (result && result.succeed) {
            location.href = result.referer;
        } else {
            message.textContent = result ? "Login failed. " + (result.reason || "") : request.responseText;
        }
    };
    request.send(JSON.stringify(info));
    return false;
}
</script>
</body>
</html>

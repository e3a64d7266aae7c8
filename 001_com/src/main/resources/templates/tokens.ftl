<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.productType} tokens</title>
</head>
<body>
<h1>${resource.productType} tokens</h1>
<#if resource.content?is_string>
<p id="token">${resource.content}</p>
</#if>
<form id="tokens" onsubmit="return generateToken();">
<p><label>User name <input name="userName" type="text"></label></p>
<p><label>Password <input name="password" type="password"></label></p>
<p><label>Client <select name="clientType">
<option value="RequestIP">IP of this request</option>
<option value="IP">IP</option>
<option value="Referer">Referer</option>
<option value="NONE">none</option>
</select></label></p>
<p><label>IP <input name="ip" type="text"></label></p>
<p><label>Referer <input name="referer" type="text"></label></p>
<p><label>Expiration (minutes) <input name="expiration" type="text" value="60"></label></p>
<p><button type="submit">Generate token</button></p>
</form>
<p id="message"></p>
<script>
function generateToken() {
    var form = document.getElementById("tokens");
    var parameter = {userName: form.userName.value, password: form.password.value, clientType: form.clientType.value,
        ip: form.ip.value, referer: form.referer.value, expiration: Number(form.expiration.value)};
    var message = document.getElementById("message");
    var request = new XMLHttpRequest();
    request.open("POST", "${resource.contextPath}/services/security/tokens.json");
    request.setRequestHeader("Content-Type", "application/json");
    request.onload = function () {
        message.textContent = request.responseText;
    };
    request.send(JSON.stringify(parameter));
    return false;
}
</script>
</body>
</html>

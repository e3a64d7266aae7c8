<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${productType} setup</title>
</head>
<body>
<h1>${productType} setup</h1>
<#assign step = content.stepParam!"">
<#if !content.isAdminExist>
<h2 id="adminsetup">Administrator</h2>
<form id="admin" onsubmit="return createAdmin();">
<p><label>User name <input name="username" type="text"></label></p>
<p><label>Password <input name="password" type="password"></label></p>
<p><label>Confirm password <input name="password2" type="password"></label></p>
<p><button type="submit">Create administrator</button></p>
</form>
<p id="adminmessage"></p>
<script>
function createAdmin() {
    var form = document.getElementById("admin");
    var info = {username: form.username.value, password: form.password.value, password2: form.password2.value};
    var message = document.getElementById("adminmessage");
    var request = new XMLHttpRequest();
    request.open("PUT", "${contextPath}/manager/setupAdmin.json");
    request.setRequestHeader("Content-Type", "application/json");
    request.onload = function () {
        message.textContent = request.status < 400 ? "Administrator created." : request.responseText;
        if (request.status < 400) {
            location.reload();
        }
    };
    request.send(JSON.stringify(info));
    return false;
}
</script>
</#if>
<h2 id="envsetup">Environment</h2>
<ul>
<li>Java: ${content.javaActualVersion!""} (expected ${content.javaExpectedVersion!""} or later)<#if content.isJDKVersionError> - too old</#if></li>
<li>Native engine: <#if content.isUGODllError>not loaded<#elseif content.isUGOVersionError>version ${content.systemUGOVersion!""} does not match ${content.iserverUGOVersion!""}<#else>${content.systemUGOVersion!""}</#if></li>
</ul>
<h2 id="licsetup">Licence</h2>
<p><#if content.isUGODllError || content.isLicenseError>No valid licence. ${content.licErrorMsg!""}<#else>Licence valid.</#if></p>
</body>
</html>

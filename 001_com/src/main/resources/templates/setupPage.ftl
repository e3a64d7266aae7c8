<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.productType} setup</title>
</head>
<body>
<h1>${resource.productType} setup</h1>
<#assign step = resource.content.stepParam!"">
<#if !resource.content.isAdminExist>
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
    request.open("PUT", "${resource.contextPath}/manager/setupAdmin.json");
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
<li>Java: ${resource.content.javaActualVersion!""} (expected ${resource.content.javaExpectedVersion!""} or later)<#if resource.content.isJDKVersionError> - too old</#if></li>
<li>Native engine: <#if resource.content.isUGODllError>not loaded<#elseif resource.content.isUGOVersionError>version ${resource.content.systemUGOVersion!""} does not match ${resource.content.iserverUGOVersion!""}<#else>${resource.content.systemUGOVersion!""}</#if></li>
</ul>
<h2 id="licsetup">Licence</h2>
<p><#if resource.content.isUGODllError || resource.content.isLicenseError>No valid licence. ${resource.content.licErrorMsg!""}<#else>Licence valid.</#if></p>
</body>
</html>

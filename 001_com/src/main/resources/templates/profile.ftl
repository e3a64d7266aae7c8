<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.productType} profile</title>
</head>
<body>
<h1>${resource.productType} profile</h1>
<#assign profile = resource.content>
<#if profile.name??>
<p>User: <span id="name">${profile.name}</span><#if profile.description??> (${profile.description})</#if></p>
<p>Roles: <#list profile.roles![] as role>${role}<#sep>, </#sep></#list></p>
<h2>Services this user may use</h2>
<ul>
<#list profile.accessPermitted![] as service><li>${service}</li></#list>
</ul>
<h2>Services this user may manage</h2>
<ul>
<#list profile.managePermitted![] as service><li>${service}</li></#list>
</ul>
<#else>
<p><#if profile.succeed!false>Saved.<#else>Not saved. ${(profile.error.errorMsg)!""}</#if></p>
</#if>
</body>
</html>

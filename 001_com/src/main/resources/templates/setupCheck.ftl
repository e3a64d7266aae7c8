<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.productType} environment check</title>
</head>
<body>
<h1>${resource.productType} environment check</h1>
<ul>
<li>Java: ${resource.content.javaActualVersion!""} (expected ${resource.content.javaExpectedVersion!""} or later)<#if resource.content.isJDKVersionError> - too old</#if></li>
<li>Native engine: <#if resource.content.isUGODllError>not loaded<#elseif resource.content.isUGOVersionError>version ${resource.content.systemUGOVersion!""} does not match ${resource.content.iserverUGOVersion!""}<#else>${resource.content.systemUGOVersion!""}</#if></li>
<li>Licence: <#if resource.content.isUGODllError || resource.content.isLicenseError>not valid ${resource.content.licErrorMsg!""}<#else>valid</#if></li>
</ul>
</body>
</html>

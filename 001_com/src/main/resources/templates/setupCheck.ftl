<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${productType} environment check</title>
</head>
<body>
<h1>${productType} environment check</h1>
<ul>
<li>Java: ${content.javaActualVersion!""} (expected ${content.javaExpectedVersion!""} or later)<#if content.isJDKVersionError> - too old</#if></li>
<li>Native engine: <#if content.isUGODllError>not loaded<#elseif content.isUGOVersionError>version ${content.systemUGOVersion!""} does not match ${content.iserverUGOVersion!""}<#else>${content.systemUGOVersion!""}</#if></li>
<li>Licence: <#if content.isUGODllError || content.isLicenseError>not valid ${content.licErrorMsg!""}<#else>valid</#if></li>
</ul>
</body>
</html>

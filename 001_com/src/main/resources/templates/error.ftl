<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>error</title>
</head>
<body>
<h1>error</h1>
<#if resource.content??>
<#assign result = resource.content>
<#if result.error??><p>${result.error.code!""} ${result.error.errorMsg!""}</p></#if>
<#if result.errorMsg??><p>${result.errorMsg}</p></#if>
</#if>
</body>
</html>

<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>result</title>
</head>
<body>
<h1>result</h1>
<p>succeed: ${(resource.succeed!false)?c}</p>
<#if resource.newResourceLocation??><p><a href="${resource.newResourceLocation}.html">${resource.newResourceID!resource.newResourceLocation}</a></p></#if>
<#if resource.error??><p>${resource.error.code!""} ${resource.error.errorMsg!""}</p></#if>
</body>
</html>

<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>services</title>
</head>
<body>
<h1>services</h1>
<ul>
<#list resource.content as service>
<li><a href="${service.url}">${service.name}</a> (${service.componentType!""}, ${service.interfaceType!""})</li>
</#list>
</ul>
</body>
</html>

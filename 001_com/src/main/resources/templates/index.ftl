<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.productType}</title>
</head>
<body>
<h1>${resource.productType}</h1>
<ul>
<li><a href="${resource.url}/services">services</a></li>
<li><a href="${resource.url}/manager">manager</a></li>
</ul>
</body>
</html>

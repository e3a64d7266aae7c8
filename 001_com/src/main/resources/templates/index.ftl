<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${productType}</title>
</head>
<body>
<h1>${productType}</h1>
<ul>
<li><a href="${url}/services">services</a></li>
<li><a href="${url}/manager">manager</a></li>
</ul>
</body>
</html>

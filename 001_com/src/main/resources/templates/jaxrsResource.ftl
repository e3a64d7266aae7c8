<#-- Plain page of a Jersey resource: where it is, its formats and its content (a list of child resources as links). -->
<#macro show v><#if v?is_hash><ul><#list v?keys as k><li>${k}: <#if v[k]??><@show v[k]/></#if></li></#list></ul><#elseif v?is_enumerable><ol><#list v as e><li><#if e??><@show e/></#if></li></#list></ol><#elseif v?is_boolean>${v?c}<#else>${v}</#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.url}</title>
</head>
<body>
<#if resource.parentResourceInfos?? && resource.parentResourceInfos?is_enumerable>
<p><#list resource.parentResourceInfos as parent><a href="${parent.path}.html">${parent.name}</a> / </#list></p>
</#if>
<h1>${resource.url}</h1>
<#if resource.supportedPostfixs?? && resource.supportedPostfixs?is_enumerable>
<p><#list resource.supportedPostfixs as postfix><a href="${resource.url}.${postfix}<#if resource.queryString?? && resource.queryString != "">?${resource.queryString}</#if>">${postfix}</a> </#list></p>
</#if>
<#if resource.content??>
<#if resource.content?is_enumerable && resource.content?has_content && resource.content[0]?is_hash && resource.content[0].path?? && resource.content[0].name??>
<h2>children</h2>
<ul>
<#list resource.content as child>
<li><a href="${child.path}.html">${child.name}</a></li>
</#list>
</ul>
<#else>
<h2>content</h2>
<@show resource.content/>
</#if>
</#if>
</body>
</html>

<#-- Plain page of a REST resource: where it is, its content and its child resources. -->
<#macro show v><#if v?is_hash><ul><#list v?keys as k><li>${k}: <#if v[k]??><@show v[k]/></#if></li></#list></ul><#elseif v?is_enumerable><ol><#list v as e><li><#if e??><@show e/></#if></li></#list></ol><#elseif v?is_boolean>${v?c}<#else>${v}</#if></#macro>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>${resource.id!""}</title>
</head>
<body>
<#if resource.parentResourceInfos?? && resource.parentResourceInfos?is_enumerable>
<p><#list resource.parentResourceInfos as parent><a href="${parent.path}.html">${parent.name}</a> / </#list>${resource.id!""}</p>
</#if>
<h1>${resource.id!""}</h1>
<#if resource.supportedPostfixs?? && resource.supportedPostfixs?is_enumerable>
<p><#list resource.supportedPostfixs as postfix><a href="${resource.url}.${postfix}<#if resource.queryString?? && resource.queryString != "">?${resource.queryString}</#if>">${postfix}</a> </#list></p>
</#if>
<#if resource.childResourceInfos?? && resource.childResourceInfos?is_enumerable && resource.childResourceInfos?has_content>
<h2>children</h2>
<ul>
<#list resource.childResourceInfos as child>
<li><a href="${child.path}.html">${child.name}</a></li>
</#list>
</ul>
</#if>
<#if resource.content??>
<h2>content</h2>
<@show resource.content/>
</#if>
</body>
</html>
